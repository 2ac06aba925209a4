package com.cydelor.shop.extension.callback.resource;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** Gets a category's packages from the shop, on the main thread; null when the list could not be read. */
public interface ShopResourceListener {
    void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category);
}
