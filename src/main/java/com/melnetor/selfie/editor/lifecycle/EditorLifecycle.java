package com.melnetor.selfie.editor.lifecycle;

import android.content.Context;

/** What an editor screen hands on to its helper: its lifecycle, its source and the save. */
public interface EditorLifecycle {

    /** Gets the saved file's path, or an empty one when the save failed, on the main thread. */
    interface SaveCallback {
        void onSaveFinished(String outPath);
    }

    void setSourcePath(String path);

    void saveVideo(String videoPath, Context host, SaveCallback callback);

    void pause();

    void resume();

    void release();

    void destroy();
}
