package com.cydelor.shop.extension.model;

import android.content.Context;

import java.io.File;

/** The shop's resources live under files/shop; init makes the folder. */
public class ShopResourceUtil {

    public static void init(Context context) {
        new File(context.getFilesDir(), "shop").mkdirs();
    }
}
