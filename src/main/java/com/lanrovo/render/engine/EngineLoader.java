/*
 * Loads the engine's native libraries once, when the class is first initialized, and records in a
 * static flag whether they all loaded. init then passes the context and debug switch to the shared
 * helper libraries and returns that flag.
 */
package com.lanrovo.render.engine;

import android.content.Context;

import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.common.utils.DebugConfig;
import com.cydelor.mediabridgelib.MediaBridgeSDK;
import com.cydelor.stickersdk.sticker.ResProvider;

public class EngineLoader {
    public static boolean sInitialized = true;
    static {

        try {
            System.loadLibrary("glbeauty");
            System.loadLibrary("gpubeauty");
            System.loadLibrary("bling");
            System.loadLibrary("Halloween");
            System.loadLibrary("facewrap");
            System.loadLibrary("sticker");
            System.loadLibrary("FaceTest");
            System.loadLibrary("threedimension");
            sInitialized = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            e.printStackTrace();
            sInitialized = false;
        }
    }

    public static boolean init(Context context, boolean debug) {
        DebugConfig.setDebug(debug);
        ResProvider.setContext(context);
        FilterUtil.init(context);
        MediaBridgeSDK.init(context, debug);
        return sInitialized;
    }
}
