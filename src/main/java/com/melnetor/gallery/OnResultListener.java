package com.melnetor.gallery;

import android.content.Intent;

/** Receives the pick: a PhotoInfo, or an ArrayList of them when several may be picked. Returns the Intent to start next, or null. */
public interface OnResultListener {
    Intent onResultAttached(Object extra);
}
