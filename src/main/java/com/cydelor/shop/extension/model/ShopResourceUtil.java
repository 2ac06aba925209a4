package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceEvent;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Where the shop's packages live and in which state they are. A downloaded package is unpacked
 * into its folder: files/shop/&lt;category&gt;/&lt;name&gt;, collage templates (9) in files/new_collage_list/&lt;name&gt;.
 */
public class ShopResourceUtil {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;

    /** The shop server; a setting that points at this machine. */
    public static String serverUrl = "http://localhost:8765/";

    private static File filesDir;
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static File getCategoryDir(int category) {
        if (category == 9) {
            return new File(filesDir, "new_collage_list");
        }
        return new File(new File(filesDir, "shop"), String.valueOf(category));
    }

    public static File getPackageDir(int category, String name) {
        return new File(getCategoryDir(category), name);
    }

    public static int getState(Context context, ShopResourcePackageV2 info) {
        if (getPackageDir(info.getCategory(), info.getName()).isDirectory()) {
            return STATE_DOWNLOADED;
        }
        return downloading.contains(info.getCategory() + "/" + info.getName()) ? STATE_DOWNLOADING : STATE_NONE;
    }

    static void setDownloading(ShopResourcePackageV2 info, boolean running) {
        String key = info.getCategory() + "/" + info.getName();
        if (running) {
            downloading.add(key);
        } else {
            downloading.remove(key);
        }
    }

    /** The package of a resource, by its category and name. */
    public static ShopResourcePackageV2 toPackageInfo(ResourceEvent info) {
        return new ShopResourcePackageV2(info.getCategory(), info.getResourceName(),
                serverUrl + "package/" + info.getCategory() + "/" + info.getResourceName() + ".zip");
    }

    /** The folder of a downloaded collage template. */
    public static String getPackagePath(ResourceEvent info) {
        return getPackageDir(info.getCategory(), info.getResourceName()).getPath();
    }

    /** The folder a shop template is unpacked into once downloaded. */
    public static String getPackagePath(ShopResourcePackageV2 info) {
        return getPackageDir(info.getCategory(), info.getName()).getPath();
    }
}
