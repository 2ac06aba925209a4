/*
 * Trims the typed feedback and, when anything is left, opens a chooser for the mail intent
 * FeedbackHelper builds, then closes the screen.
 */
package com.melnetor.selfie.setting.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

/** The user writes a feedback and sends it to the support address. */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        final EditText content = findViewById(R.id.et_feedback_content);
        findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = content.getText().toString().trim();
                // Blank or whitespace-only text does nothing, so the screen stays open for the
                // user to type.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                startActivity(Intent.createChooser(FeedbackHelper.createFeedbackIntent(text),
                        getString(R.string.share_send_to)));
                // Closes right after the chooser starts, whether or not the mail is then sent, so
                // the typed text is dropped.
                finish();
            }
        });
    }
}
