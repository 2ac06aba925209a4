package com.cydelor.watermark.listener;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

public interface OnWaterSelectedListener {
    /** The watermark picked at its position in the list; position 0 is none (null). */
    void onWaterSelected(Watermark watermark, int position);
}
