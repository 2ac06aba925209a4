package com.cydelor.sticker.manager;

import android.app.Application;
import android.content.Context;

import com.cydelor.shop.extension.callback.resource.ShopResourceListener;
import com.cydelor.shop.extension.loader.ShopResourceLoader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.sticker.server.response.Sticker;
import com.melnetor.selfie.menu.sticker.StickerDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker catalogue: the shop's sticker category (7), a package each, named by the sticker's
 * id. A downloaded sticker is unpacked under files/shop/7.
 */
public class StickerManager {
    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    /** Stickers live in the shop's folders (ShopResourceUtil): nothing to prepare. */
    public void init(Application application) {
    }

    /** Gets the stickers on the main thread; null when the list could not be read. */
    public interface StickerListListener {
        void onStickersLoaded(List<Sticker> stickers);
    }

    /**
     * Reads the catalogue from the shop server. A downloaded sticker gets status "2"; one that
     * must be unlocked is locked unless the user unlocked it before.
     */
    public void loadStickers(Context context, final StickerListListener listener) {
        ShopResourceLoader loader = new ShopResourceLoader(context);
        loader.setListener(new ShopResourceListener() {
            @Override
            public void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category) {
                if (packages == null) {
                    listener.onStickersLoaded(null);
                    return;
                }
                StickerDataManager dataManager = StickerDataManager.getInstance();
                List<Sticker> stickers = new ArrayList<>();
                for (ShopResourcePackageV2 info : packages) {
                    Sticker sticker = new Sticker(Integer.parseInt(info.getName()), info.getName(), info.getThumburl(), info.isLocked());
                    if (isDownloaded(sticker) && !"1".equals(dataManager.getStickerStatus(sticker.getResId()))) {
                        dataManager.putStickerStatus(sticker.getResId(), "2");
                    }
                    if (sticker.isNeedLockSticker()) {
                        dataManager.lockSticker(String.valueOf(sticker.getResId()));
                    }
                    stickers.add(sticker);
                }
                listener.onStickersLoaded(stickers);
            }
        });
        loader.load(7);
    }

    /** The unpacked package: the resource the sticker engine loads. */
    public File getStickerDir(Sticker sticker) {
        return ShopResourceUtil.getPackageDir(7, sticker.getResPackage());
    }

    public boolean isDownloaded(Sticker sticker) {
        return getStickerDir(sticker).isDirectory();
    }

    /** Deletes the downloaded package; the sticker is to be downloaded again. */
    public void delete(Sticker sticker) {
        File dir = getStickerDir(sticker);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
        StickerDataManager.getInstance().putStickerStatus(sticker.getResId(), "0");
        StickerDataManager.getInstance().removeSticker(sticker);
    }
}
