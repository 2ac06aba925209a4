package com.melnetor.ads.home2;

import android.app.Activity;
import android.os.Looper;

import com.melnetor.ads.AdLifecycleListener;
import com.melnetor.ads.AdTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdManagerTest {

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    @Test
    public void anAutoRefreshPolicyShowsTheEditorInterstitialUntilReleased() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HomeAdManager.getOrCreate(new AdLifecycleListener() {
            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public boolean isAutoRefresh() {
                return true;
            }
        }).loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        HomeAdManager.getInstance().release();
        HomeAdManager.getInstance().loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
