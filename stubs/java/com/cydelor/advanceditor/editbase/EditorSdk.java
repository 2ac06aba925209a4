package com.cydelor.advanceditor.editbase;

import android.content.Context;

/**
 * Stand-in for the photo-edit SDK's editor: it keeps the settings the app gives it and hands the
 * app's context to the editor's settings (EditorConfig).
 */
public class EditorSdk {
    private static final EditorSdk instance = new EditorSdk();
    private Context context;
    private String packageName;
    private boolean debug;
    private int itemWidth;
    private int itemHeight;
    private Listener listener;

    /** The app's callbacks from the editor. */
    public interface Listener {
    }

    public static EditorSdk getInstance() {
        return instance;
    }

    public EditorSdk init(Context context) {
        this.context = context;
        EditorConfig.getInstance().appContext = context;
        return this;
    }

    public EditorSdk setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public EditorSdk setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public EditorSdk setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        return this;
    }

    public EditorSdk setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public EditorSdk setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
