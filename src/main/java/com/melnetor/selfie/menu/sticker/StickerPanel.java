/*
 * Shows a bottom dialog with two sticker pages and a manage view, and keeps them in step with
 * StickerDataManager's lists and DownloadManager's downloads. The constructor wires the grids and
 * buttons, registers a download callback and asks StickerManager for the shop list. Each arrival
 * of that list, each finished or failed download and each return from manage redraws the current
 * page through showPage. Choices reach the RenderSurface as a sticker folder path, or as null when
 * cleared. The callback is removed in dismiss, because DownloadManager is one shared instance.
 */
package com.melnetor.selfie.menu.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydelor.sticker.manager.StickerManager;
import com.cydelor.sticker.server.response.Sticker;
import com.lanrovo.render.engine.view.RenderSurface;
import com.melnetor.ads.RewardVideoAd;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.download.DownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera's sticker panel, at the bottom over the preview. Page 0 holds the user's stickers
 * after the ashcan, page 1 the shop's stickers after the one-key entry; Manage opens the list
 * that deletes downloaded stickers. A chosen sticker's resource goes to the surface (null for
 * none). A locked sticker (for users who have not subscribed) opens its offer, StickerAdDialog,
 * and a reward video; once watched, the sticker is unlocked and downloads.
 */
public class StickerPanel extends Dialog implements StickerAdapter.StickerActionListener {

    private final Activity activity;
    private final RenderSurface surface;
    private final StickerDataManager dataManager = StickerDataManager.getInstance();
    private final StickerAdapter adapter;
    private final StickerManagerAdapter managerAdapter;
    /**
     * Null until StickerManager delivers the shop list; showPage checks it before adding it.
     */
    private List<Sticker> catalogue;
    /**
     * The page shown: 0 for the user's stickers and 1 for the shop. The panel opens on the shop
     * page.
     */
    private int page = 1;
    /**
     * With a null id, matches is never true, but DownloadManager calls every registered callback,
     * so this one hears each download and redraws the page to show its new status.
     */
    private final DownloadManager.ResourceDownloadCallback downloadCallback = new DownloadManager.ResourceDownloadCallback(null) {
        @Override
        public void onDownloadSuccess(String id) {
            showPage(page);
        }

        @Override
        public void onDownloadFailed(String id, int code, String msg) {
            showPage(page);
        }
    };

    /** Opens the panel; a chosen sticker is drawn by the surface's sticker engine. */
    public static StickerPanel show(Activity activity, RenderSurface surface) {
        StickerPanel panel = new StickerPanel(activity, surface);
        panel.show();
        return panel;
    }

    public StickerPanel(Activity activity, RenderSurface surface) {
        super(activity, R.style.Theme_dialog);
        this.activity = activity;
        this.surface = surface;
        setContentView(R.layout.sticker_panel);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Loaded before the grids are built, so the first showPage already sees the stored
        // statuses and locks.
        dataManager.loadStickerStates();

        RecyclerView grid = findViewById(R.id.sticker_grid);
        grid.setLayoutManager(new GridLayoutManager(activity, 6));
        adapter = new StickerAdapter(activity, new ArrayList<Sticker>(), grid).setListener(this);
        grid.setAdapter(adapter);
        RecyclerView manageGrid = findViewById(R.id.sticker_manage_grid);
        manageGrid.setLayoutManager(new GridLayoutManager(activity, 6));
        managerAdapter = new StickerManagerAdapter(activity);
        manageGrid.setAdapter(managerAdapter);
        managerAdapter.setOnStickersChangedListener(new StickerManagerAdapter.OnStickersChangedListener() {
            @Override
            public void onStickersChanged() {
                // Delete is enabled only while some sticker is chosen in displayList.
                findViewById(R.id.sticker_delete).setEnabled(!dataManager.displayList.isEmpty());
            }
        });

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.sticker_tab_mine || id == R.id.sticker_tab_all) {
                    showPage(id == R.id.sticker_tab_mine ? 0 : 1);
                } else if (id == R.id.sticker_manage) {
                    showManage(true);
                } else if (id == R.id.sticker_manage_done) {
                    showManage(false);
                } else if (id == R.id.sticker_select_all) {
                    // Toggles: with 3 of 5 stickers chosen the argument is true and all are
                    // chosen; with 5 of 5 it is false and all are cleared.
                    managerAdapter.selectAll(dataManager.displayList.size() < managerAdapter.getItemCount());
                    findViewById(R.id.sticker_delete).setEnabled(!dataManager.displayList.isEmpty());
                } else if (id == R.id.sticker_delete) {
                    deleteChosen();
                }
            }
        };
        for (int id : new int[]{R.id.sticker_tab_mine, R.id.sticker_tab_all, R.id.sticker_manage,
                R.id.sticker_manage_done, R.id.sticker_select_all, R.id.sticker_delete}) {
            findViewById(id).setOnClickListener(clicks);
        }
        DownloadManager.getInstance().addCallback(downloadCallback);
        // Drawn at once, before the shop list arrives, so the shop page shows only its one-key
        // entry until the load below redraws it.
        showPage(page);
        StickerManager.getInstance().loadStickers(activity, new StickerManager.StickerListListener() {
            @Override
            public void onStickersLoaded(List<Sticker> stickers) {
                catalogue = stickers;
                showPage(page);
            }
        });
    }

    @Override
    public void dismiss() {
        // Without this, the shared DownloadManager would keep calling showPage on the dismissed
        // panel.
        DownloadManager.getInstance().removeCallback(downloadCallback);
        super.dismiss();
    }

    /** The downloaded stickers that the user has, the latest first. */
    private List<Sticker> getMyStickers() {
        List<Sticker> mine = new ArrayList<>();
        for (Sticker sticker : dataManager.selectedStickers) {
            if (StickerManager.getInstance().isDownloaded(sticker)) {
                mine.add(sticker);
            }
        }
        // Orders by the string form of time, with the greater string first.
        Collections.sort(mine, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker a, Sticker b) {
                return String.valueOf(b.time).compareTo(String.valueOf(a.time));
            }
        });
        return mine;
    }

    private void showPage(int index) {
        page = index;
        List<Sticker> list = new ArrayList<>();
        if (index == 0) {
            // The ashcan's cell always leads the user's page.
            list.add(new Sticker(-0x1001, null, null, false));
            list.addAll(getMyStickers());
        } else {
            // Without the list, the one-key entry only tells that the network is missing.
            list.add(new Sticker(-0x1003, null, catalogue == null ? "fake_one_key_download" : null, false));
            if (catalogue != null) {
                list.addAll(catalogue);
            }
        }
        findViewById(R.id.sticker_tab_mine).setSelected(index == 0);
        findViewById(R.id.sticker_tab_all).setSelected(index == 1);
        adapter.setStickers(list, index);
    }

    private void showManage(boolean manage) {
        findViewById(R.id.sticker_grid).setVisibility(manage ? View.GONE : View.VISIBLE);
        findViewById(R.id.sticker_tabs).setVisibility(manage ? View.GONE : View.VISIBLE);
        findViewById(R.id.sticker_manage_layout).setVisibility(manage ? View.VISIBLE : View.GONE);
        // Entering or leaving manage drops any choice, and Delete starts disabled until a sticker
        // is chosen.
        dataManager.displayList.clear();
        findViewById(R.id.sticker_delete).setEnabled(false);
        if (manage) {
            // Lists only downloaded stickers, the same ones as page 0 without its ashcan.
            managerAdapter.setStickers(getMyStickers());
            managerAdapter.notifyDataSetChanged();
        } else {
            showPage(page);
        }
    }

    private void deleteChosen() {
        // If the sticker now on the surface is deleted, it is also cleared from the surface and
        // from the selection.
        for (Sticker sticker : dataManager.displayList) {
            StickerManager.getInstance().delete(sticker);
            if (dataManager.selectedResId == sticker.getResId()) {
                onAshcanClick();
            }
        }
        dataManager.saveStickers();
        // Reloads the manage list from the remaining downloads and empties the choice.
        showManage(true);
    }

    private boolean isLocked(Sticker sticker) {
        // True only when all three hold: the sticker needs a lock, its id as a string is in
        // unlockedStickers, and AppConfig's isAvailable is false.
        return sticker.isNeedLockSticker() && dataManager.unlockedStickers.contains(sticker.getResId() + "")
                && !AppConfig.getInstance().isAvailable();
    }

    @Override
    public void onStickerSelected(Sticker sticker, int position) {
        // The sticker is drawn from its folder under StickerManager, and the second argument is
        // null.
        surface.setSticker(StickerManager.getInstance().getStickerDir(sticker).getPath(), null);
    }

    @Override
    public void onStickerDownload(final Sticker sticker) {
        // A sticker that is not locked downloads straight away; DownloadManager sets its status to
        // 1 and then to 2 on success or 3 on failure.
        if (!isLocked(sticker)) {
            DownloadManager.getInstance().download(sticker);
            return;
        }
        // Not downloading: the cell drops its progress.
        adapter.notifyDataSetChanged();
        new StickerAdDialog(activity, sticker).show();
        // The offer dialog and the reward video start together. Only a successful reward unlocks
        // the sticker, so a failed load or a closed video leaves it locked.
        new RewardVideoAd(467).load(activity, new RewardVideoAd.RewardListener() {
            @Override
            public void onRewarded(boolean isSuccess) {
                if (isSuccess) {
                    String key = String.valueOf(sticker.getResId());
                    // The unlock is saved before the download starts, so it holds even if the
                    // download then fails.
                    dataManager.clearStickerLock(key);
                    // Kept in lockedStickers, so that lockSticker leaves it unlocked from now on.
                    dataManager.lockedStickers.add(key);
                    dataManager.saveStickerStates();
                    DownloadManager.getInstance().download(sticker);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onVideoAdClosed() {
            }

            @Override
            public void onShowed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onVideoAdLoadFailed() {
            }
        });
    }

    @Override
    public void onOneKeyClick(int position) {
        for (Sticker sticker : catalogue) {
            String status = dataManager.getStickerStatus(sticker.getResId());
            // Null, 0 and 3 (a failed download) let the sticker download again. 1, set when a
            // download starts, and 2, set on success, are skipped, so a second tap starts no
            // duplicate downloads.
            if ((status == null || status.equals("0") || status.equals("3")) && !isLocked(sticker)) {
                DownloadManager.getInstance().download(sticker);
            }
        }
        // Redraws all cells so they pick up the new statuses.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAshcanClick() {
        // -1 marks no selection; the surface gets null so it removes the drawn sticker.
        dataManager.selectedResId = -1;
        surface.setSticker(null, null);
        adapter.notifyDataSetChanged();
    }
}
