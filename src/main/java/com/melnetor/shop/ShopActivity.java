/*
 * Lists the shop packages of one category at a time and tracks downloads in the list. load marks
 * the chosen tab, clears the list and asks a new loader for that category; the loader's callback
 * fills packages, filtered by cell count for templates, and the adapter draws each row from
 * packages and the progress map. A tap either posts a use event for a downloaded package and
 * closes, or starts a download whose callbacks update progress and redraw.
 */
package com.melnetor.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.shop.extension.callback.resource.ShopResourceListener;
import com.cydelor.shop.extension.loader.ShopResourceLoader;
import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.common.utils.NetworkUtils;
import com.melnetor.analytics.CategoryTracker;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResultCallback;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop: the packages of a category (extra "packageCategoryId": 4 filters, 7 stickers, 9 collage
 * templates, those for "cellnumber" cells when given), each shown as downloaded or not. A tap
 * downloads a package, or picks a downloaded one to use (ResourceEvent ACTION_RESOURCE_USE) and
 * closes the shop.
 */
@Activity(path = "shop")
public class ShopActivity extends BaseActivity implements ShopResourceListener, AdapterView.OnItemClickListener {
    /**
     * Kept index-aligned with CATEGORIES: the tab at each index loads the category at the same
     * index.
     */
    private static final int[] TABS = {R.id.shop_tab_filter, R.id.shop_tab_sticker, R.id.shop_tab_template};
    private static final int[] CATEGORIES = {4, 7, 9};

    /**
     * The category last asked for; replies for any other category are dropped.
     */
    private int category;
    /**
     * Zero, the default when the extra is absent, turns the cell-count filter off.
     */
    private int cellNumber;
    private final List<ShopResourcePackageV2> packages = new ArrayList<>();
    /** Download progress by package name, while it runs. */
    private final Map<String, Integer> progress = new HashMap<>();
    private PackageAdapter adapter;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        cellNumber = getIntent().getIntExtra("cellnumber", 0);
        String from = getIntent().getStringExtra("frompage");
        if (from != null) {
            // The entry event is only sent when the caller named the page it came from.
            CategoryTracker.onEvent(this, "shop_enter", "from", from);
        }
        message = findViewById(R.id.shop_message);
        ListView list = findViewById(R.id.shop_list);
        adapter = new PackageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        for (int i = 0; i < TABS.length; i++) {
            final int tabCategory = CATEGORIES[i];
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(tabCategory);
                }
            });
        }
        // Without the extra, category 4 opens first.
        load(getIntent().getIntExtra("packageCategoryId", 4));
    }

    private void load(int category) {
        // Set before loading so onResourcesLoaded can tell this request from replies to earlier
        // tabs.
        this.category = category;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(CATEGORIES[i] == category);
        }
        packages.clear();
        adapter.notifyDataSetChanged();
        message.setText(R.string.shop_loading);
        message.setVisibility(View.VISIBLE);
        ShopResourceLoader loader = new ShopResourceLoader(this);
        loader.setListener(this);
        loader.load(category);
    }

    @Override
    public void onResourcesLoaded(List<ShopResourcePackageV2> loaded, int category) {
        // A reply for a category switched away from, or one arriving while the screen closes, is
        // ignored, e.g. a late category 7 reply after the user chose 9.
        if (category != this.category || isFinishing()) {
            return;
        }
        if (loaded == null) {
            // A null list means the load failed; the message says offline when no network is
            // available, else that the load failed, and the list stays empty.
            message.setText(NetworkUtils.isNetworkAvailable(this) ? R.string.shop_load_failed : R.string.shop_offline);
            return;
        }
        for (ShopResourcePackageV2 info : loaded) {
            // Only category 9 is filtered, and only when a cell number was given: with cellnumber
            // 4 a 6-cell template is skipped, while in categories 4 and 7 every package is kept.
            if (category != 9 || cellNumber <= 0 || info.getCellcount() == cellNumber) {
                packages.add(info);
            }
        }
        // The empty text is set either way but only shown when nothing passed the filter.
        message.setText(R.string.shop_empty);
        message.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ShopResourcePackageV2 info = packages.get(position);
        // The state is read at tap time, so a package downloaded in this session is used on its
        // next tap.
        int state = ShopResourceUtil.getState(this, info);
        if (state == ShopResourceUtil.STATE_DOWNLOADED) {
            // The package's resource info, marked for use, goes out on the default EventBus to
            // whatever screen listens, then the shop closes.
            EventBus.getDefault().post(info.getResourceInfo().setAction(ResourceEvent.ACTION_RESOURCE_USE));
            finish();
        } else if (state == ShopResourceUtil.STATE_NONE) {
            // Progress starts at 0 so the row shows a percentage at once instead of the download
            // label.
            progress.put(info.getName(), 0);
            adapter.notifyDataSetChanged();
            new ShopResourceDownloader(this).download(info, true, new ResultCallback() {
                @Override
                public void onProgress(int percent) {
                    progress.put(info.getName(), percent);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {
                    // Success and failure both drop the entry, so the row falls back to its state
                    // label, downloaded or not, as read again.
                    progress.remove(info.getName());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {
                    progress.remove(info.getName());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class PackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a view is only inflated when none is passed in, so every field
            // below is set on each call.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_package, parent, false);
            }
            ShopResourcePackageV2 info = packages.get(position);
            Glide.with(ShopActivity.this).load(info.getThumburl()).into((ImageView) view.findViewById(R.id.shop_item_thumb));
            ((TextView) view.findViewById(R.id.shop_item_title)).setText(info.getTitle());
            TextView state = view.findViewById(R.id.shop_item_state);
            Integer percent = progress.get(info.getName());
            boolean downloaded = ShopResourceUtil.getState(ShopActivity.this, info) == ShopResourceUtil.STATE_DOWNLOADED;
            state.setSelected(downloaded);
            // A running download shows its percentage, which takes precedence over the downloaded
            // label.
            if (percent != null) {
                state.setText(getString(R.string.shop_progress, percent));
            } else {
                state.setText(downloaded ? R.string.shop_downloaded : R.string.shop_download);
            }
            return view;
        }
    }
}
