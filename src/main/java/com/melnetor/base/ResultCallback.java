package com.melnetor.base;

/** The course of a download, told on the main thread. */
public interface ResultCallback {
    void onProgress(int progress);

    void onSuccess();

    void onFailure(String message);
}
