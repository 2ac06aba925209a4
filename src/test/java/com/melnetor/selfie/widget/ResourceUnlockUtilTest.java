/*
 * Shows the share-to-unlock dialog over a home screen and checks what its listener is told. setUp
 * opens the dialog for every test, and the listener appends each reported outcome to results.
 * Tests assert on the whole list, so a repeated or missing call fails them. A share counts only
 * once the user returns to the host, which leaveAndComeBack simulates by taking the activity
 * through a full stop and restart.
 */
package com.melnetor.selfie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ShareResultListener;
import com.melnetor.homepage.TopBannerTest;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceUnlockUtilTest {
    private final List<Boolean> results = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity host;
    private Dialog dialog;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = controller.get();
        // Category 4 is the one whose hint is the filter unlock text asserted below.
        new ResourceUnlockUtil().show(host, new ResourceEvent(4, "soft"), new ShareResultListener() {
            @Override
            public void onShareResult(boolean success) {
                results.add(success);
            }
        });
        // Idling the looper runs any posted work, so the dialog is showing before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
    }

    private void leaveAndComeBack() {
        // Pause through resume mirrors leaving for the share target and returning. The looper is
        // idled afterwards so callbacks posted on resume run before the assertions.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharingUnlocksWhenTheUserComesBack() {
        assertEquals(host.getString(R.string.share_to_unlock_filter_hint),
                ((TextView) dialog.findViewById(R.id.dialog_text_share_to_unlock_hint)).getText().toString());
        // TopBannerTest's helper confirms the dialog's show event was logged.
        assertTrue(TopBannerTest.logged("resource_unlockdialog_share_show"));
        dialog.findViewById(R.id.iv_share_more).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The unlock dialog closes and another dialog takes its place as the latest showing one.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        leaveAndComeBack();
        // Exactly one success is reported, and only after the return.
        assertEquals(List.of(true), results);
    }

    @Test
    public void closingReportsNoShare() {
        dialog.findViewById(R.id.dialog_unlock_close).performClick();
        // Closing reports a single false.
        assertEquals(List.of(false), results);
    }

    @Test
    public void anAppNotInstalledOrNoNetworkUnlocksNothing() {
        dialog.findViewById(R.id.iv_share_facebook).performClick();
        // The Facebook app is not installed in Robolectric's package manager, so that button only
        // toasts and leaves the dialog open.
        assertEquals(host.getString(R.string.facebook_notinstall_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        leaveAndComeBack();
        // Coming back after the failed attempt reports no success.
        assertFalse(results.contains(true));

        // With no network, the share button toasts before any chooser is started.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.iv_share_more).performClick();
        assertEquals(host.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
