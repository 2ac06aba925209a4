package com.cydelor.shop.extension.model.info;

import com.melnetor.base.ResourceEvent;

/**
 * A resource package of the shop, as its list gives it: category, name, title, cell count
 * (templates), thumbnail and zip, and whether it must be unlocked before use.
 */
public class ShopResourcePackageV2 {
    private int category;
    private String name;
    private String title;
    private int cellcount;
    private String thumburl;
    private String packageurl;
    private boolean locked;

    public ShopResourcePackageV2(int category, String name, String packageurl) {
        this.category = category;
        this.name = name;
        this.title = name;
        this.packageurl = packageurl;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getCellcount() {
        return cellcount;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public boolean isLocked() {
        return locked;
    }

    public ResourceEvent getResourceInfo() {
        return new ResourceEvent(category, name).setImageUrl(thumburl);
    }
}
