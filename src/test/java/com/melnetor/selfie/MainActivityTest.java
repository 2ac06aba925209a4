/*
 * Checks that the manifest's launcher intent resolves to `MainActivity`. Built from it, the home
 * shows each of five entry buttons with a non-empty label, and `AppConfig` holds the display
 * width.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherIntentOpensTheHomeWithItsEntries() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.btn_home_camera, R.id.btn_home_edit, R.id.btn_home_collage,
                R.id.btn_home_shop, R.id.btn_home_setting}) {
            Button entry = home.findViewById(id);
            // `isShown` requires the button and each ancestor to be visible.
            assertTrue(entry.isShown());
            assertTrue(entry.getText().length() > 0);
        }
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, AppConfig.getInstance().screenWidth);
    }
}
