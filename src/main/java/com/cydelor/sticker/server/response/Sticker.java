package com.cydelor.sticker.server.response;

/**
 * A sticker as the sticker list gives it: its id, the package it downloads as, its thumbnail and
 * its marks. Two stickers with one id are the same sticker.
 */
public class Sticker {
    private int resId;
    private String resPackage;
    private String resThumb;
    private int isNew;
    private int bgmType;
    private int magicType;
    private boolean needLock;
    private boolean fake;
    /** When it was last added to the chosen stickers ("yyyy-MM-dd HH:mm:ss"). */
    public String time;

    public Sticker(int resId, String resPackage, String resThumb, boolean needLock) {
        this.resId = resId;
        this.resPackage = resPackage;
        this.resThumb = resThumb;
        this.needLock = needLock;
    }

    public int getResId() {
        return resId;
    }

    public String getResPackage() {
        return resPackage;
    }

    public String getResThumb() {
        return resThumb;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getBgmType() {
        return bgmType;
    }

    public int getMagicType() {
        return magicType;
    }

    public boolean isNeedLockSticker() {
        return needLock;
    }

    /** A stand-in cell shown while the list cannot be had. */
    public boolean isFakeSticker() {
        return fake;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Sticker && ((Sticker) other).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
