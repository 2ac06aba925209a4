/*
 * Tests HomeAdManager's singleton: getOrCreate stores the policy-bound manager that getInstance
 * later returns, and release stops it from showing more ads. It also checks that the static
 * showNativeAd draws slot 9's placeholder ad into an inflated gallery item and reports the load.
 */
package com.melnetor.ads.home;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdPolicy;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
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
        // A policy that always allows showing and asks for auto-refresh; getOrCreate keeps this
        // manager for the getInstance calls below.
        HomeAdManager.getOrCreate(new AdPolicy() {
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
        // Dismissed so that the check after release can tell a new dialog from this one.
        ShadowDialog.getLatestDialog().dismiss();

        HomeAdManager.getInstance().release();
        HomeAdManager.getInstance().loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the dismissed one, so no interstitial was shown after
        // release.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEditorsNativeAdIsDrawnIntoItsContainer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Inflated with no parent, so the container stands alone as the target view.
        View container = LayoutInflater.from(activity).inflate(R.layout.layout_gallery_item_ads, null);
        final boolean[] loaded = {false};
        HomeAdManager.showNativeAd(activity, container, new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertEquals(Placeholder.title(9), ((TextView) container.findViewById(R.id.native_title)).getText().toString());
    }
}
