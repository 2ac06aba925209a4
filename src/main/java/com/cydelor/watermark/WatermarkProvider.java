package com.cydelor.watermark;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.melnetor.selfie.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The watermarks that a picture can carry, by the index that AppConfig stores: 0 is none (null),
 * 1 the default one.
 */
public class WatermarkProvider {
    private static final List<Watermark> WATERMARKS = Collections.unmodifiableList(Arrays.asList(
            null, new Watermark(R.drawable.watermark_1, 0.25f), new Watermark(R.drawable.watermark_2, 0.25f)));

    public static List<Watermark> getWatermarks() {
        return WATERMARKS;
    }
}
