package com.melnetor.selfie.events;

import android.app.Activity;
import android.view.View;

import com.melnetor.selfie.link.LinkOpener;
import com.melnetor.selfie.valentine.ValentineDialog;

/**
 * The Valentine promotion: its dialog, opened from the home (source 1) or from a Valentine link
 * (source 2). Joining opens the gallery and then the photo editor.
 */
public class ValentineEntry {

    /** A web link of the Valentine promotion. */
    public static boolean isValentineLink(String uri) {
        return uri != null && uri.toLowerCase().contains("valentine");
    }

    public void start(final Activity activity, int source) {
        final ValentineDialog dialog = new ValentineDialog(activity);
        dialog.setJoinClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LinkOpener.openLink(activity, null, "editor@0", "valentine");
            }
        });
        dialog.show();
    }
}
