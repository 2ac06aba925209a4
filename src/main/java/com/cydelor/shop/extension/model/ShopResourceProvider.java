package com.cydelor.shop.extension.model;

import com.cydelor.advanceditor.photoedit.PhotoEditSdk;

/** Feeds the shop's resources to the photo editor. */
public class ShopResourceProvider implements PhotoEditSdk.ResourceProvider {
    private static final ShopResourceProvider instance = new ShopResourceProvider();

    public static ShopResourceProvider getInstance() {
        return instance;
    }
}
