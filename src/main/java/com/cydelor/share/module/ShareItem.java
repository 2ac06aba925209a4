package com.cydelor.share.module;

/** The apps a share can be aimed at, with their ids and packages. */
public enum ShareItem {
    FACEBOOK(65544, "com.facebook.katana"),
    WHATSAPP(65557, "com.whatsapp"),
    INSTAGRAM(65554, "com.instagram.android");

    private final int id;
    private final String packageName;

    ShareItem(int id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
