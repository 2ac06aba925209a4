/*
 * Lists the package folders of a category that downloads have finished, for the photo editor's
 * resource lookup.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.advanceditor.photoedit.PhotoEditSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Feeds the shop's resources to the photo editor: the folders of the packages downloaded so far. */
public class ShopResourceProvider implements PhotoEditSdk.ResourceProvider {
    private static final ShopResourceProvider instance = new ShopResourceProvider();

    public static ShopResourceProvider getInstance() {
        return instance;
    }

    @Override
    public List<File> getDownloaded(int category) {
        List<File> packages = new ArrayList<>();
        // listFiles gives null when the category folder does not exist yet, which yields an empty
        // list.
        File[] dirs = ShopResourceUtil.getCategoryDir(category).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // ".tmp" folders are packages still being unpacked. Zip files fail isDirectory, so
                // only finished packages are listed.
                if (dir.isDirectory() && !dir.getName().endsWith(".tmp")) {
                    packages.add(dir);
                }
            }
        }
        return packages;
    }
}
