/*
 * Builds and shows the challenge module's alert dialogs, builds a spinner dialog that cannot be
 * cancelled, and dismisses dialogs while ignoring null or hidden ones.
 */
package com.cydelor.challenge.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ProgressBar;

public class DialogUtils {

    /** An empty button text leaves that button out. */
    public static Dialog showConfirmDialog(Context context, String title, String message, String negativeText, String positiveText,
                                           DialogInterface.OnClickListener negative, DialogInterface.OnClickListener positive) {
        // Only the negative button depends on its text; the positive button is set with whatever
        // text it gets.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positive);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negative);
        }
        // show() creates the dialog, shows it and returns it, so the caller can dismiss it later.
        return builder.show();
    }

    public static Dialog showMessageDialog(Context context, String message, String title, String okText,
                                           DialogInterface.OnCancelListener cancel, DialogInterface.OnClickListener ok) {
        // Cancelling with back or an outside tap goes to cancel, and the button goes to ok. Note
        // that message comes before title in this method's parameters.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, ok).setOnCancelListener(cancel).show();
    }

    /**
     * The dialog is returned unshown, so the caller must call show(). Because it cannot be
     * cancelled, back does not close it, and it ends only through dismiss, for example via
     * dismissDialog.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or hidden dialog is ignored, so this can be called more than once for the same
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
