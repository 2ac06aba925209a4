package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.login.LoginCore;

/**
 * Stand-in for a sign-in provider (Facebook or Google login), which is not rebuilt here. Its
 * sign-in screen (StandInSignInActivity) answers at once with the test identity that a test or
 * the start put in the provider's Session, or fails or cancels when told to. The answer comes back
 * through the login screen's onActivityResult under the provider's request code.
 */
public class StandInProvider {

    /** What the next sign-in of one provider does; kept per provider, as logout is static. */
    public static class Session {
        /** The account the provider signs in; none makes the sign-in fail. */
        public UserInfoFromThirdPart identity;
        /** Set: the next sign-in fails with this message. */
        public String failMessage;
        /** True: the next sign-in is cancelled by the user. */
        public boolean cancel;
        public boolean signedIn;
    }

    private final Session session;
    private final int type;
    private final int requestCode;
    private Activity activity;

    StandInProvider(Session session, int type, int requestCode) {
        this.session = session;
        this.type = type;
        this.requestCode = requestCode;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        Intent intent = new Intent(activity, StandInSignInActivity.class);
        if (session.cancel) {
            intent.putExtra(StandInSignInActivity.EXTRA_RESULT, Activity.RESULT_CANCELED);
        } else if (session.failMessage != null || session.identity == null) {
            intent.putExtra(StandInSignInActivity.EXTRA_RESULT, Activity.RESULT_FIRST_USER);
            intent.putExtra("error", session.failMessage != null ? session.failMessage : "no test identity");
        } else {
            session.identity.type = type;
            intent.putExtra(StandInSignInActivity.EXTRA_RESULT, Activity.RESULT_OK);
            intent.putExtra("identity", JsonUtils.toJson(session.identity));
        }
        session.cancel = false;
        session.failMessage = null;
        activity.startActivityForResult(intent, requestCode);
    }

    /** Status reported: 1 signed in, 0 cancelled, -1 failed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginCore core = LoginCore.getInstance();
        if (resultCode == Activity.RESULT_OK) {
            session.signedIn = true;
            core.reportLoginStatus(1, "success");
            core.onThirdPartLoginSuccess(JsonUtils.fromJson(data.getStringExtra("identity"), UserInfoFromThirdPart.class));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            core.reportLoginStatus(0, "cancel");
            core.cancelLogin();
        } else {
            core.reportLoginStatus(-1, data.getStringExtra("error"));
            core.notifyLoginFail(2, data.getStringExtra("error"));
        }
    }
}
