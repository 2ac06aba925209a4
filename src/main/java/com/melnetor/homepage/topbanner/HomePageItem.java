/*
 * Holds one top-banner entry, which is either parsed from the stored JSON banner list or built as
 * a default item. The pager adapter reads its image URL and feature, and the layout reads its
 * color for the gradient.
 */
package com.melnetor.homepage.topbanner;

/**
 * Normal  banner
 */

public class HomePageItem {

    private String feature;
    private boolean isAdType;
    private String imgUrl;

    private String adTitle;
    private String adInfo;
    private String adIconUrl;
    /**
     * Color string for the gradient. A non-empty value goes to Color.parseColor, while null or
     * empty selects the default background color.
     */
    private String color;

    public void setAdType(boolean adType) {
        isAdType = adType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFeature() {
        return feature;
    }

    @Override
    public String toString() {
        return "HomePageItem{" +
                "isAdType=" + isAdType +
                ", imgUrl='" + imgUrl + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adInfo='" + adInfo + '\'' +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", color='" + color + '\'' +
                ", feature='" + feature + '\'' +
                '}';
    }
}
