/*
 * Carries one image's file path and writes it to, and reads it from, a Parcel as a single string,
 * so picks can travel in Intents as parcelable array lists.
 */
package com.melnetor.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked image; _data is its file path, as MediaStore names the column. */
public class PhotoInfo implements Parcelable {
    public String _data;

    public PhotoInfo(String data) {
        _data = data;
    }

    /**
     * Reads in the order writeToParcel writes; a new field needs the same place in both.
     */
    protected PhotoInfo(Parcel in) {
        _data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
