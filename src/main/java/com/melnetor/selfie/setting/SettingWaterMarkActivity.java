/*
 * Binds one switch to the watermark index of the inherited mConfig: it starts checked for any
 * index above zero and writes 1 or 0 back on each change.
 */
package com.melnetor.selfie.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.R;

/** Whether saved pictures carry the watermark: index 1 does, index 0 is none. */
public class SettingWaterMarkActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_watermark_activity);
        SwitchButton watermarkSwitch = findViewById(R.id.watermark_sb_md);
        // Set without animation and before the listener is attached, so showing the stored value
        // writes nothing back; an index of 2 also shows as checked.
        watermarkSwitch.setCheckedImmediately(mConfig.getWatermarkIndex() > 0);
        watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.setWatermarkIndex(isChecked ? 1 : 0);
            }
        });
    }
}
