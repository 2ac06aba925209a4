package com.cydelor.mediabridgelib.util;

import com.melnetor.selfie.AppConfig;

public class BZFileUtil {

    /** Free space on the data partition (where the app's files are), in MB. */
    public static long getDataDirLeftSpace() {
        return AppConfig.getInstance().context.getFilesDir().getUsableSpace() / (1024 * 1024);
    }
}
