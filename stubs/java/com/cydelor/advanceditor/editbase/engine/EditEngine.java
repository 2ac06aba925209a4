package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.cydelor.advanceditor.editbase.EditorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo-edit SDK's edit engine: it shows the photo in its preview and records
 * each operation as a history step. Its tools leave the pixels as they are: a step holds a copy
 * of the picture it was applied to.
 */
public class EditEngine {
    private final State state;
    private Bitmap bitmap;
    private ImageView preview;

    public EditEngine(Bitmap photo) {
        bitmap = photo;
        state = new State(photo);
    }

    public void setPreview(ImageView preview) {
        this.preview = preview;
        preview.setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
    }

    public State getEditState() {
        return state;
    }

    /** Applies one operation to the picture shown, as a new history step; its feature is no longer new. */
    public void apply(int operation) {
        EditorConfig.getInstance().markFeatureSeen(operation);
        Bitmap result = bitmap.copy(bitmap.getConfig(), false);
        state.history.push(result);
        Log.d("EditEngine", "operation " + operation + " is step " + state.history.getCurrentStep());
        setBitmap(result);
    }

    /** The edit under way; the stand-in's tools keep nothing but the history. */
    public static class State {
        private final History history;

        State(Bitmap original) {
            history = new History(original);
        }

        public History getHistory() {
            return history;
        }

        public void refresh() {
        }
    }

    /** Step 0 is the original photo; each operation adds one step after the current one. */
    public static class History {
        private final List<Bitmap> steps = new ArrayList<>();
        private int current;

        History(Bitmap original) {
            steps.add(original);
        }

        void push(Bitmap bitmap) {
            steps.subList(current + 1, steps.size()).clear();
            steps.add(bitmap);
            current++;
        }

        public boolean canUndo() {
            return current > 0;
        }

        public boolean canRedo() {
            return current < steps.size() - 1;
        }

        public Bitmap undo() {
            return canUndo() ? steps.get(--current) : null;
        }

        public Bitmap redo() {
            return canRedo() ? steps.get(++current) : null;
        }

        /** The original photo, or the current step's picture. */
        public Bitmap getBitmap(boolean original) {
            return steps.get(original ? 0 : current);
        }

        public int getCurrentStep() {
            return current;
        }
    }
}
