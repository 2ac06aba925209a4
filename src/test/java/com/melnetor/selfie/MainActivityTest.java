package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsItsEntries() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_home_camera, R.id.btn_home_edit, R.id.btn_home_collage,
                R.id.btn_home_shop, R.id.btn_home_setting}) {
            Button entry = home.findViewById(id);
            assertTrue(entry.isShown());
            assertTrue(entry.getText().length() > 0);
        }
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, AppConfig.getInstance().sampleIndex);
    }
}
