/*
 * Edits the user name on a clone of UserManager's user, starting from the current name, and saves
 * it through UserManager when the trimmed text is not empty.
 */
package com.cydelor.challenge.userprofile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/** Profile completion: the user's name; saving ends with RESULT_OK. */
public class ProfileEditActivity extends AppCompatActivity {
    private UserInfo user;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        user = UserManager.getInstance().getUserInfo().clone();
        nameEdit = findViewById(R.id.et_name);
        nameEdit.setText(user.userName);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so "  " counts as empty and the click does
                // nothing, with no message.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                user.userName = name;
                // Saving replaces UserManager's user with the clone and stores it; RESULT_OK tells
                // the caller this step is done.
                UserManager.getInstance().saveUserInfo(user);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
