/*
 * Shows the signed-in user's name from UserManager on the match layout.
 */
package com.cydelor.challenge.vote;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/** The match page a login can lead to: it greets the signed-in user. */
public class MatchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        // With no signed-in user, the name field is left empty and nothing fails.
        UserInfo user = UserManager.getInstance().getUserInfo();
        ((TextView) findViewById(R.id.tv_match_user)).setText(user != null ? user.userName : "");
    }
}
