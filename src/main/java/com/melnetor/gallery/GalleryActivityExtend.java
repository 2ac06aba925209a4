/*
 * Shows every image path that MediaStore lists, newest first, in a grid, and lets the user pick
 * one image or up to a set count of them. onCreate reads the count and the confirm label from the
 * Intent, wires the grid and the button, and loads the images once read permission is held or
 * granted. The adapter draws from the shared photos and picked lists, so each change to either
 * list is followed by notifyDataSetChanged. Confirming takes the listener from Gallery's static
 * field, gives it the pick, starts any Intent it returns, and closes.
 */
package com.melnetor.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melnetor.ads.gallery.GalleryAds;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery picker: lists the device's images, newest first. A tap picks an image (with one
 * allowed it replaces the pick, else up to that many are picked), and the confirm button hands
 * the pick to the listener and starts the Intent it returns.
 */
public class GalleryActivityExtend extends BaseActivity {
    /**
     * Filled by loadPhotos in query order; grid positions index straight into it, since the
     * adapter's count and items come from this same list.
     */
    private final List<PhotoInfo> photos = new ArrayList<>();
    /**
     * The pick in tap order, holding at most count entries for a count of one or more: a tap adds
     * only while there is room, or replaces the single pick when count is 1.
     */
    private final ArrayList<PhotoInfo> picked = new ArrayList<>();
    /**
     * From Gallery.EXTRA_COUNT, default 1; a count of 1 also makes a tap replace the pick and
     * makes the result a single PhotoInfo rather than the list.
     */
    private int count;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        new GalleryAds((RelativeLayout) findViewById(R.id.rl_gallery_ad), this).requestAd();
        count = getIntent().getIntExtra(Gallery.EXTRA_COUNT, 1);
        confirm = findViewById(R.id.btn_gallery_confirm);
        // The extra is a string resource id, so the default label resource is used when it is
        // absent.
        confirm.setText(getIntent().getIntExtra(Gallery.EXTRA_CONFIRM_LABEL, R.string.gallery_confirm));
        // Enabled only while picked is non-empty, so deliver always finds at least one pick.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        GridView grid = findViewById(R.id.gv_gallery_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(photos.get(position));
            }
        });
        // From Android 13 (TIRAMISU) reading images needs READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is asked for, so its result alone decides; on refusal the grid stays
        // empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Only the DATA column, the file path, is read, sorted by DATE_ADDED descending; a null
        // cursor leaves photos as it was.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new PhotoInfo(cursor.getString(0)));
            }
            cursor.close();
        }
        // Refreshes the grid even when no row was read.
        adapter.notifyDataSetChanged();
    }

    private void pick(PhotoInfo photo) {
        // Tapping a picked image unpicks it whatever the count. Example with count 3 and A, B, C
        // picked: tapping D is ignored, tapping B leaves A and C.
        if (picked.contains(photo)) {
            picked.remove(photo);
        } else if (count == 1) {
            picked.clear();
            picked.add(photo);
        } else if (picked.size() < count) {
            picked.add(photo);
        }
        confirm.setEnabled(!picked.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void deliver() {
        // The static listener is cleared before it is called, so a later delivery finds none; with
        // no listener, or a null Intent returned, the screen just closes.
        OnResultListener listener = Gallery.listener;
        Gallery.listener = null;
        Intent next = null;
        if (listener != null) {
            // With count 1 the listener gets picked.get(0), else the picked ArrayList itself.
            next = listener.onResultAttached(count == 1 ? picked.get(0) : picked);
        }
        if (next != null) {
            startActivity(next);
        }
        // The result carries no data; the pick reaches the caller only through the listener.
        setResult(RESULT_OK);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is an ImageView it made, so a recycled convertView
            // casts without fail.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(GalleryActivityExtend.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A third of the screen high, once: the grid spans the screen but may ask for its
                // first cell before it has a width, and new params at each bind stall its photo load.
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDisplayMetrics().widthPixels / 3));
            }
            PhotoInfo photo = photos.get(position);
            boolean isPicked = picked.contains(photo);
            // A picked cell gets padding, and its background colour shows through that padding as
            // a border; an unpicked one gets none and a transparent background.
            int padding = isPicked ? getResources().getDimensionPixelSize(R.dimen.gallery_picked_border) : 0;
            image.setPadding(padding, padding, padding, padding);
            image.setBackgroundResource(isPicked ? R.color.color_gallery_picked : android.R.color.transparent);
            // Glide decodes the file at the stored path; a reused cell gets a new load into the
            // same view.
            Glide.with(GalleryActivityExtend.this).load(new File(photo._data)).into(image);
            return image;
        }
    }
}
