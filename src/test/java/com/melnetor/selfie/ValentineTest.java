/*
 * A Robolectric test of the home screen's valentine lips. It advances the main looper's clock in
 * 500 ms steps to see the lips' frame alternate, then taps the lips and follows the dialog they
 * open through to the screen started for a result.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.melnetor.common.R.id;
import com.melnetor.selfie.widget.ValentineImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ValentineTest {

    /**
     * Identifies the frame on show by the resource its drawable was created from, so frames
     * compare as plain ints.
     */
    private static int frame(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeLipsAnimateAndOpenTheValentineDialogWhoseJoinOpensTheGallery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ValentineImageView lips = home.findViewById(R.id.iv_home_valentine);
        // the first switch keeps the first frame; from then on each switch turns the frame
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int shown = frame(lips);
        // The frame differs after the second step and is back after the third, so the lips
        // alternate between two frames.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotEquals(shown, frame(lips));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(shown, frame(lips));

        lips.performClick();
        // Idling runs the click's posted work before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView hand = dialog.findViewById(id.iv_handpress);
        assertNotNull(hand.getAnimation());
        dialog.findViewById(id.rl_joinbtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Join both dismisses the dialog and has the home screen start an activity for a result
        // with request code 41.
        assertEquals(41, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }
}
