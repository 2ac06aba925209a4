package com.melnetor.selfie.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melnetor.selfie.R;

/** The feedback module: set up at start with the application context; feedback goes out by mail. */
public class FeedbackHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** A mail to the support address with the user's text and the device it came from. */
    public static Intent createFeedbackIntent(String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.feedback_subject, appContext.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        return intent;
    }
}
