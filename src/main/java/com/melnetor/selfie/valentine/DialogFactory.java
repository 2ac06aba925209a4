package com.melnetor.selfie.valentine;

import android.app.Activity;
import android.app.Dialog;

import com.melnetor.selfie.R;

public class DialogFactory {

    /** Shows the note that waits for the user to come back from sharing. */
    public static Dialog showDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_share_waiting);
        dialog.show();
        return dialog;
    }
}
