package com.melnetor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melnetor.selfie.R;

/** Tells the user that the phone's storage is too full to go on. */
public class LowStorageDialog extends Dialog {

    public LowStorageDialog(Context context) {
        super(context);
        TextView message = new TextView(context);
        message.setText(R.string.low_storage);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        setContentView(message);
    }
}
