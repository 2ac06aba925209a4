/*
 * Lets the user pick an image with ACTION_GET_CONTENT and puts its uri in as the first head image
 * of a cloned user. onActivityResult changes the clone and redraws the preview. The save button
 * stores the clone through UserManager only once a first head image url exists. After each pick,
 * headImgNum is set to the size of the head image list.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

import java.util.List;

/**
 * Profile completion: the user's first head image, picked from the phone's photos; saving ends
 * with RESULT_OK.
 */
public class HeadImageEditActivity extends AppCompatActivity {
    private static final int REQUEST_PICK = 1;

    private UserInfo user;
    private ImageView headImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_image_edit);
        // Assumes a signed-in user, as the other profile screens do.
        user = UserManager.getInstance().getUserInfo().clone();
        headImage = findViewById(R.id.iv_head);
        showHeadImage();
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type may be picked; the answer comes back to onActivityResult under
                // REQUEST_PICK.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button does nothing until a first head image exists.
                if (user.getHeadImageUrl(0) == null) {
                    return;
                }
                UserManager.getInstance().saveUserInfo(user);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a uri, leaves the user unchanged.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            List<String> images = user.getHeadImageList();
            // A null or empty list gets the uri added. Otherwise only the first entry of the
            // returned list is replaced, and later images stay.
            if (images == null || images.isEmpty()) {
                user.addHeadImage(data.getData().toString());
            } else {
                images.set(0, data.getData().toString());
            }
            // The count is read again from the list after the change; for example, it is 1 after
            // the first pick on a profile with no images.
            user.headImgNum = user.getHeadImageList().size();
            showHeadImage();
        }
    }

    private void showHeadImage() {
        String url = user.getHeadImageUrl(0);
        if (url != null) {
            // Glide loads the url into the preview; after a pick, the url is the content uri's
            // string. With no url, the view keeps what it showed before.
            Glide.with(this).load(url).into(headImage);
        }
    }
}
