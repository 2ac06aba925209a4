package com.melnetor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melnetor.selfie.R;

/** Tells the user that the phone has too little free space for the job. */
public class LowStorageDialog extends Dialog {

    public LowStorageDialog(Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.dialog_low_storage);
        findViewById(R.id.btn_low_storage_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
