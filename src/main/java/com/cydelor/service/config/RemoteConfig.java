package com.cydelor.service.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.app.AppInitializer;

/**
 * The remote switches, as last fetched into the "remote_config" preferences; a switch that was
 * never fetched reads its default.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = AppInitializer.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
