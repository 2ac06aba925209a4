/*
 * Resolves what to show from the data Uri, or else a file Uri built from the shareImagePath extra,
 * picks its MIME type, and previews it as a looping video or a Glide-loaded image. The Uri and
 * type kept in fields are reused when sharing, where a file Uri is swapped for a FileProvider one.
 */
package com.melnetor.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.ToastUtil;

import java.io.File;

/**
 * The share screen: shows the saved picture or clip (data Uri, extra "shareImagePath") and sends
 * it to other apps. Back returns to the editor with "shareActivityReturnType" 1, which each
 * caller stays on; Home returns "toback" naming the home screen, which each caller passes up.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    public static final int RETURN_TYPE_BACK = 1;

    private Uri uri;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        String path = getIntent().getStringExtra("shareImagePath");
        uri = getIntent().getData();
        // The data Uri wins when both are given; the path only builds a file Uri when no data
        // came.
        if (uri == null && path != null) {
            uri = Uri.fromFile(new File(path));
        }
        type = typeOf(uri, path);
        if (type.startsWith("video/")) {
            VideoView video = findViewById(R.id.share_preview_video);
            video.setVisibility(View.VISIBLE);
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Restarts playback at the end so the preview keeps playing while the screen
                    // is open.
                    mp.setLooping(true);
                }
            });
            video.setVideoURI(uri);
            video.start();
        } else {
            ImageView image = findViewById(R.id.share_preview_image);
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(uri).into(image);
        }
        findViewById(R.id.share_btn_back).setOnClickListener(this);
        findViewById(R.id.share_btn_home).setOnClickListener(this);
        findViewById(R.id.share_btn_share).setOnClickListener(this);
    }

    /** The content's own type, else the one of the file's extension. */
    private String typeOf(Uri uri, String path) {
        String found = null;
        // Only content Uris are asked for their type; file Uris go on to the extension lookup.
        if (uri != null && "content".equals(uri.getScheme())) {
            found = getContentResolver().getType(uri);
        }
        if (found == null) {
            String name = path != null ? path : uri != null ? uri.getPath() : "";
            // For "/p/Clip.MP4" the text after the last dot is "MP4", lowercased to "mp4"; a name
            // with no dot gives lastIndexOf -1, so the whole name is taken as the extension.
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            found = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return TextUtils.isEmpty(found) ? "image/*" : found;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_btn_share) {
            share();
        } else if (id == R.id.share_btn_home) {
            Intent result = new Intent();
            result.putExtra("toback", MainActivity.class.getCanonicalName());
            setResult(RESULT_OK, result);
            finish();
        } else if (id == R.id.share_btn_back) {
            // Goes through onBackPressed so the on-screen back button and the back key set the
            // same result.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("shareActivityReturnType", RETURN_TYPE_BACK);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Other apps get a file through this app's FileProvider, as a file:// Uri may not leave it. */
    private void share() {
        Uri stream = uri;
        if ("file".equals(uri.getScheme())) {
            // The authority must match the provider declared as the package name plus
            // ".fileprovider"; only file Uris are converted, content Uris pass through as they
            // are.
            stream = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_STREAM, stream);
        // Lets the chosen app read the stream Uri it receives.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(send, getString(R.string.share_send_to)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.share_no_app);
        }
    }
}
