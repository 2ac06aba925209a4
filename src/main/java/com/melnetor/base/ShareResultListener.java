package com.melnetor.base;

/** The outcome of a share-to-unlock: true when the user shared. */
public interface ShareResultListener {
    void onShareResult(boolean success);
}
