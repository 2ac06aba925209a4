/*
 * Edits gender and birthday on a clone of the challenge user from UserManager. onCreate fills the
 * radio group and date picker from the clone, and save reads them back and saves through
 * UserManager only after both checks pass. Gender is stored as 1 (male) or 2 (female). birthTime
 * is UTC midnight of the picked date in milliseconds, with Long.MIN_VALUE meaning unset.
 */
package com.cydelor.challenge.userprofile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

import java.util.Calendar;
import java.util.TimeZone;

/** Profile completion: the user's gender and birthday; saving ends with RESULT_OK. */
public class GenderAndBirthdayEditActivity extends AppCompatActivity {
    /** 13 years, as the login screen counts them. */
    private static final long MIN_AGE_MS = 410227200000L;

    private UserInfo user;
    private RadioGroup genderGroup;
    private DatePicker birthdayPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_birthday_edit);
        // Assumes a signed-in user; a null getUserInfo would throw here.
        user = UserManager.getInstance().getUserInfo().clone();
        genderGroup = findViewById(R.id.rg_gender);
        birthdayPicker = findViewById(R.id.dp_birthday);
        // Any other gender value leaves both radio buttons unchecked.
        if (user.gender == 1 || user.gender == 2) {
            genderGroup.check(user.gender == 1 ? R.id.rb_male : R.id.rb_female);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // With no birthday set, the picker opens on today's date in UTC.
        if (user.birthTime != Long.MIN_VALUE) {
            calendar.setTimeInMillis(user.birthTime);
        }
        birthdayPicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        int checked = genderGroup.getCheckedRadioButtonId();
        // Without a gender choice, save does nothing and shows no message.
        if (checked == View.NO_ID) {
            return;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so birthTime is midnight UTC of the picked day and does
        // not carry the current time of day.
        calendar.clear();
        calendar.set(birthdayPicker.getYear(), birthdayPicker.getMonth(), birthdayPicker.getDayOfMonth());
        long birthTime = calendar.getTimeInMillis();
        // When birthdays are required, a birthTime later than now minus MIN_AGE_MS is refused with
        // a toast; a later birthTime means a younger user.
        if (ConfigManager.isBirthdayRequired(this) && birthTime > System.currentTimeMillis() - MIN_AGE_MS) {
            Toast.makeText(this, R.string.edit_age_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any checked id other than rb_male counts as female (2).
        user.gender = checked == R.id.rb_male ? 1 : 2;
        user.birthTime = birthTime;
        UserManager.getInstance().saveUserInfo(user);
        setResult(RESULT_OK);
        finish();
    }
}
