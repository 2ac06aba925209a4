/*
 * Base screen for photo editors, with setup hung on setContentView rather than onCreate, so the
 * layout exists before any lookup. It reads the launch extras into the protected fields, then
 * calls loadEditorData, setupEditorView and applyPreviewRatio in that order, sizing the bottom bar
 * between the last two. Subclasses must supply a layout with the back, save, bottom-bar and spacer
 * ids. If lifecycleHandler is set, finish, pause, resume and destroy are forwarded to it.
 */
package com.melnetor.selfie.editor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.editor.lifecycle.EditorLifecycle;
import com.melnetor.util.PermissionUtil;
import com.cydelor.common.utils.ClickUtil;
import com.cydelor.common.utils.DimenUtil;
import com.melnetor.util.ToastUtil;

public abstract class BaseEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "preview_ratio_flag" extra, with 1640 as the fallback; initViews branches on
     * 1638, 1639 and 1640.
     */
    protected int previewRatioFlag = 1640;

    /**
     * Only gates the release call in finish; onDestroy still calls destroy on the handler either
     * way.
     */
    protected boolean releaseOnFinish = true;

    protected boolean initialized = false;

    protected boolean enabled = true;

    protected ImageView saveButton = null;

    /**
     * 编辑的原始文件的路径
     */
    protected String filePath = null;

    /**
     * 编辑的表情的名称
     */
    protected String stickerName = "blank";

    /**
     * 分辨率
     */
    protected String resolution = "";

    /**
     * 美彩的数值
     */
    protected float skinValue;

    /**
     * 美型的数值
     */
    protected float beautyValue = 0.5f;

    /**
     * 编辑的滤镜名称
     */
    protected String filterName = "";

    /**
     * 编辑页面底部高度
     */
    protected int bottomHeight;

    /**
     * 3:4 预览时需要调整高度的视图
     */
    private View hideView;

    /**
     * Its height is set to bottomHeight through RelativeLayout params, so its parent in the layout
     * must be a RelativeLayout.
     */
    protected LinearLayout bottomLayout;
    protected ImageView backButton;

    protected int screenHeight;

    protected int screenWidth;

    /**
     * 管理editor生命周期
     */
    protected EditorLifecycle lifecycleHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated so initViews can find its views; a subclass that never
        // calls this overload gets no initialization.
        initFromIntent();
    }

    /**
     * 从 intent 初始化参数
     */
    private void initFromIntent() {
        screenHeight = AppConfig.getInstance().screenHeight;
        screenWidth = AppConfig.getInstance().screenWidth;
        Intent intent = getIntent();
        // Unlike the fields below, this is overwritten even when the extra is missing.
        previewRatioFlag = intent.getIntExtra("preview_ratio_flag", 1640);
        if (intent.hasExtra("resolution")) {
            resolution = intent.getStringExtra("resolution");
        }
        if (intent.hasExtra("skin_number")) {
            // Without this extra skinValue keeps its zero default, while beautyValue starts at
            // 0.5.
            skinValue = intent.getFloatExtra("skin_number", 0.5f);
        }
        if (intent.hasExtra("beauty_number")) {
            beautyValue = intent.getFloatExtra("beauty_number",0.5f);
        }
        if (intent.hasExtra("filter_name")) {
            filterName = intent.getStringExtra("filter_name");
        }
        if (intent.hasExtra("sticker_name")) {
            stickerName = intent.getStringExtra("sticker_name");
        }
        if (intent.hasExtra("file_path")) {
            filePath = intent.getStringExtra("file_path");
        }

        // 判断有无图片资源，没有则 Toast 提示
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast(this, getResources().getString(R.string.invalid_file));
            // Without a path, loadEditorData and initViews never run, so the view fields stay
            // null; finish still releases the handler.
            finish();
        } else {
            loadEditorData();
            initViews();
        }

    }

    /**
     * 初始化底部栏和预览相关视图
     */
    private void initViews() {
        backButton = findViewById(R.id.base_editor_back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.base_editor_save);
        saveButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.base_editor_bottom);
        hideView = findViewById(R.id.view_hide);

        // Subclass views are built after the back and save buttons are wired, and before the
        // bottom bar is sized.
        setupEditorView();

        // Example: view height 2000 and screenWidth 1080 give 2000 - 1440 = 560.
        bottomHeight = mConfig.getViewHeight(getApplicationContext()) - (int) (mConfig.screenWidth * 4 * 1.0F / 3.0F);
        // A 130dp floor keeps the bar usable when the 4:3 preview leaves little room below it.
        if (DimenUtil.dp2px(this, 130.0F) > bottomHeight) {
            bottomHeight = DimenUtil.dp2px(this, 130.0F);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        lp.height = bottomHeight;
        bottomLayout.setLayoutParams(lp);

        // The threshold is 70dp + 2 × 45dp = 160dp; since the floor is 130dp this only applies
        // between 130dp and 160dp, e.g. 130dp gives (130 - 64) / 2 = 33dp of bottom padding.
        if (bottomHeight < DimenUtil.dp2px(getApplicationContext(), 70.0F) + DimenUtil.dp2px(getApplicationContext(), 45.0F) * 2) {
            bottomLayout.setPadding(0, 0, 0, (bottomHeight - DimenUtil.dp2px(getApplicationContext(), 64.0F)) / 2);
        }

        if (previewRatioFlag == 1639) {
            applyPreviewRatio(previewRatioFlag);
        } else if (previewRatioFlag == 1638) {
            // For 1638 the spacer height is screenHeight minus 65dp minus screenWidth.
            RelativeLayout.LayoutParams hideParams = (RelativeLayout.LayoutParams)hideView.getLayoutParams();
            // The spacer's parent must also be a RelativeLayout for this cast.
            hideParams.height = screenHeight - DimenUtil.dp2px(this, 65.0F) - screenWidth;
            hideView.setLayoutParams(hideParams);
        } else if (previewRatioFlag == 1640) {
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Reached for every flag, after the flag-specific layout changes above.
        applyPreviewRatio(previewRatioFlag);
    }

    /**
     * 按预览比例调整预览区域
     */
    protected abstract void applyPreviewRatio(int previewRatioFlag);

    /**
     * 初始化编辑页相关数据
     */
    protected abstract void loadEditorData();

    /**
     * 初始化编辑页视图
     */
    protected abstract void setupEditorView();


    /**
     * Left empty, so a subclass that calls requestStoragePermission must override this to see the
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_editor_back) {
            // 返回按钮
            onBackClick();

        } else if (id == R.id.base_editor_save) {
            // UI上保存按钮
            if (ClickUtil.isFastClick()) {
                // Only saving is throttled; the back button is never filtered.
                return;
            }
            onSaveClick();

        }
    }

    /**
     * 返回按钮
     */
    protected void onBackClick() {
        // Default back behaviour; subclasses can override to add steps before closing.
        finish();
    }

    /**
     * 点击保存按钮
     */
    protected abstract void onSaveClick();

    /**
     * 申请外置存储的写权限
     */
    protected void requestStoragePermission() {
        // Uses request code 1001, which an overriding onRequestPermissionsResult should match.
        PermissionUtil.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1001);
    }

    /**
     * releaseOnFinish 为 true 时在 finish 时释放
     */
    @Override
    public void finish() {
        if (lifecycleHandler != null && releaseOnFinish) {
            lifecycleHandler.release();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (lifecycleHandler != null) {
            lifecycleHandler.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (lifecycleHandler != null) {
            // The handler is paused before the platform pause and resumed before the platform
            // resume.
            lifecycleHandler.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (lifecycleHandler != null) {
            lifecycleHandler.resume();
        }
        super.onResume();
    }
}
