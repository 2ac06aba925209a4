package com.cydelor.advanceditor.editbase;

import android.net.Uri;

import com.cydelor.advanceditor.editbase.engine.EditEngine;

/** Stand-in for the photo-edit SDK's editor host: the photo, its engine, and the editor's calls. */
public interface EditorController {

    Uri getUri();

    EditEngine getEditEngine();

    /** Opens the tool of one operation on the photo. */
    void startEditor(int operation);

    void finishEditor(int result);
}
