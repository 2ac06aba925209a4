package com.melnetor.selfie.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

/**
 * The camera screen. Opened from the settings ("is_from_setting") it adjusts the rotation of the
 * camera "cameraID" (0 back, 1 front) in steps of 90 degrees and returns RESULT_OK when saved.
 */
public class CameraActivity extends BaseActivity {
    private int cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_adjust_activity);
        cameraId = getIntent().getIntExtra("cameraID", 0);
        showDegree();
        findViewById(R.id.btn_camera_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().addRotateDegree(cameraId, 90);
                showDegree();
            }
        });
        findViewById(R.id.btn_camera_adjust_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showDegree() {
        ((TextView) findViewById(R.id.tv_camera_degree)).setText(
                getString(R.string.camera_adjust_degree, (int) AppConfig.getInstance().getRotateDegree(cameraId)));
    }
}
