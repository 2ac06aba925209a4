package com.melnetor.util;

import com.melnetor.selfie.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names the files the app saves after the time they are made. */
public class DateUtil {

    /** The JPEG a picture taken or made at this time is saved as, in the camera folder. */
    public static String getImagePath(long time) {
        return AppConfig.externalStoragePath + "/DCIM/Camera/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + ".jpg";
    }
}
