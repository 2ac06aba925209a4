/*
 * Opens the intent's photo in an edit engine from the photo-edit SDK, shows the main editor panel
 * over it, and saves and shares the result. onCreate either closes the screen at once or sets both
 * engine and mainView; startEditor, onBackPressed and saveAndShare use them with no null check.
 * The panel reaches this screen two ways. As EditorController it reads the uri and engine and
 * starts operations. Through the handler it sends the save messages that lead to saveAndShare. A
 * result from the share screen can also close this screen, passing its "toback" target up.
 */
package com.cydelor.advanceeditor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.photoedit.PhotoEditSdk;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.DateUtil;
import com.melnetor.util.ImageSaver;
import com.melnetor.util.ToastUtil;

import java.io.File;

/**
 * The photo editor (route "editor"): the photo of the intent's data under the editor's main
 * panel. The panel's save controls send 12295 or 12290 to this screen's handler, which saves the
 * picture and opens the share screen.
 */
@Activity(path = "editor")
public class PhotoEditorActivity extends BaseActivity implements EditorController {
    private static final String TAG = "PhotoEditorActivity";
    private EditEngine engine;
    private EditorViewMain mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A missing uri skips the SDK. A null engine, from either a missing uri or a failed
        // openPhoto, closes the screen with a toast.
        engine = uri == null ? null : PhotoEditSdk.getInstance().openPhoto(this, uri);
        if (engine == null) {
            ToastUtil.showToast(this, R.string.invalid_file);
            finish();
            return;
        }
        mainView = new EditorViewMain(this, this);
        // Gives the panel this screen's handler, so its save controls post the messages that
        // handleMessage checks.
        mainView.setHandler(mHandler);
        // The tab to open on is 0 when the caller sets no extra_switch_mode.
        mainView.setSelectTab(getIntent().getIntExtra("extra_switch_mode", 0));
        setContentView(mainView);
        // Called once the panel is the content view, before the panel is shown.
        mainView.saveInitialState();
        mainView.onShow();
    }

    @Override
    public Uri getUri() {
        return getIntent().getData();
    }

    @Override
    public EditEngine getEditEngine() {
        return engine;
    }

    @Override
    public void startEditor(int operation) {
        // Applies the operation to the engine, then refreshes the panel's nav buttons to match the
        // new state.
        engine.apply(operation);
        mainView.refreshNavButtons();
    }

    @Override
    public void finishEditor(int result) {
        finish();
    }

    /** The panel's save controls send 12295 and 12290. */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 12295 || msg.what == 12290) {
            saveAndShare();
        } else {
            // Other messages go to BaseActivity's own handling.
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // The panel gets the back press first; the screen handles it only when handleBack returns
        // false.
        if (!mainView.handleBack()) {
            super.onBackPressed();
        }
    }

    private void saveAndShare() {
        // The directory is prepared before the time-based path is built and written.
        ImageSaver.prepareDirectory();
        File out = new File(DateUtil.getImagePath(System.currentTimeMillis()));
        // A failed save logs the path, shows a toast and stops, so the share screen only opens for
        // a file that was written.
        if (!ImageSaver.saveBitmap(out.getPath(), engine.getBitmap())) {
            Log.e(TAG, "save " + out);
            ToastUtil.showToast(this, R.string.file_save_failed);
            return;
        }
        // Registers the new file with the media scanner as a JPEG so the gallery can list it; no
        // completion callback is given.
        MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        ToastUtil.showToast(this, R.string.edit_save_succeed);
        Intent share = new Intent(this, ShareActivity.class);
        share.setData(Uri.fromFile(out));
        share.putExtra("shareImagePath", out.getAbsolutePath());
        // Passes the caller's shareActivityCallFromBrowse value on, 0 when the caller set none.
        share.putExtra("shareActivityCallFromBrowse", getIntent().getIntExtra("shareActivityCallFromBrowse", 0));
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(share, 1);
    }

    /** "toback" naming another screen is handed up, and this one closes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the share screen whose toback names another class closes this
        // screen. If toback names this class, for example
        // "com.cydelor.advanceeditor.PhotoEditorActivity", the screen stays open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra("toback")
                && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            setResult(RESULT_OK, new Intent().putExtra("toback", data.getStringExtra("toback")));
            finish();
        }
    }
}
