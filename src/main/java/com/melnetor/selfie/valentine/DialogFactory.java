/*
 * Builds and shows dialogs on the spot, each returned already showing so the caller can dismiss it
 * later. The alert form fills one layout with title, message and two labelled buttons; the confirm
 * form is that alert with the default dialog theme and no title.
 */
package com.melnetor.selfie.valentine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

public class DialogFactory {

    /** Shows the note that waits for the user to come back from sharing. */
    public static Dialog showDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_share_waiting);
        dialog.show();
        return dialog;
    }

    /** Shows the turning wheel of a screen that loads. */
    public static Dialog showLoading(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(new android.widget.ProgressBar(activity));
        // The loading wheel ignores the back key and outside taps, so only the caller's dismiss
        // ends it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Shows a message with confirm and cancel buttons; a null title leaves the title out. */
    public static Dialog createAlertDialog(Context context, int theme, String title, String message,
                                           String confirm, String cancel,
                                           View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(context, theme);
        dialog.setContentView(R.layout.dialog_alter);
        TextView titleView = dialog.findViewById(R.id.alter_dialog_title);
        // A null title hides its view entirely instead of leaving an empty line above the message.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.alter_dialog_message)).setText(message);
        TextView confirmView = dialog.findViewById(R.id.alter_dialog_confirm);
        confirmView.setText(confirm);
        // The button listeners are attached as given and the dialog does not dismiss itself on a
        // tap, so each listener has to do that.
        confirmView.setOnClickListener(onConfirm);
        TextView cancelView = dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(onCancel);
        dialog.show();
        return dialog;
    }

    public static Dialog createConfirmDialog(Context context, String message, String confirm, String cancel,
                                             View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        return createAlertDialog(context, R.style.Theme_dialog, null, message, confirm, cancel, onConfirm, onCancel);
    }
}
