package com.melnetor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names the files the app saves after the time they are made. */
public class DateUtil {

    /** The JPEG that a picture saved at the time goes to, in ImageSaver's directory. */
    public static String getImagePath(long time) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
        return ImageSaver.getDirectory() + "/IMG_" + name + ".jpg";
    }
}
