package com.cydelor.advanceeditor;

import com.cydelor.advanceditor.editbase.EditorSdk;

/** The app's side of the photo-edit SDK's callbacks. */
public class AdvanceEditorListener implements EditorSdk.Listener {
}
