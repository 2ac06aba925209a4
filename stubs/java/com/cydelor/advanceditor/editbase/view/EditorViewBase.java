/*
 * Both constructors build the panel through init, so its views are the same whichever is used. The
 * controller comes from the second constructor or, when inflated from XML, from a context that is
 * an EditorController. Without a controller, editEngine stays null, getUri gives null, and
 * startEditor and finishEditor do nothing. onShow, onHide, saveInitialState, isModified and
 * handleBack are empty hooks here, left for subclasses to override.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceeditor.R;

/**
 * Stand-in for the photo-edit SDK's editor panel: a top bar, the photo with the undo, redo and
 * original controls over it, and a bottom bar; subclasses fill the bars. Pressing the original
 * control calls setOriginal(true), letting it go setOriginal(false).
 */
public abstract class EditorViewBase extends LinearLayout {
    protected ViewGroup topLayout;
    protected ViewGroup bottomLayout;
    protected Context editorContext;
    protected View originalButton;
    protected ImageView previousButton;
    protected ImageView nextButton;
    protected EditEngine editEngine;
    protected View previewView;
    protected EditorConfig editorConfig = EditorConfig.getInstance();
    protected View originalHint;
    protected View contentLayout;
    private EditorController controller;

    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, context instanceof EditorController ? (EditorController) context : null);
    }

    public EditorViewBase(Context context, EditorController controller, int flags) {
        super(context);
        init(context, controller);
    }

    private void init(Context context, EditorController controller) {
        this.editorContext = context;
        this.controller = controller;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));

        topLayout = new FrameLayout(context);
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout stage = new FrameLayout(context);
        addView(stage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        ImageView preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stage.addView(preview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewView = preview;

        TextView hint = label(context, R.string.editor_original);
        hint.setVisibility(GONE);
        stage.addView(hint, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        originalHint = hint;

        LinearLayout nav = new LinearLayout(context);
        previousButton = new ImageView(context);
        nextButton = new ImageView(context);
        nav.addView(previousButton);
        nav.addView(nextButton);
        stage.addView(nav, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        contentLayout = nav;

        TextView original = label(context, R.string.editor_original);
        original.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.isEnabled()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setOriginal(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setOriginal(false);
                }
                return true;
            }
        });
        stage.addView(original, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        originalButton = original;

        bottomLayout = new FrameLayout(context);
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (controller != null) {
            editEngine = controller.getEditEngine();
            editEngine.setPreview(preview);
        }
    }

    private static TextView label(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public Uri getUri() {
        return controller == null ? null : controller.getUri();
    }

    public void finishEditor(int result) {
        if (controller != null) {
            controller.finishEditor(result);
        }
    }

    public void startEditor(int operation) {
        if (controller != null) {
            controller.startEditor(operation);
        }
    }

    public void setBackVisible(boolean visible) {
        View back = findViewById(R.id.editor_button_back);
        if (back != null) {
            back.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Shows the original photo while pressed. */
    protected abstract void setOriginal(boolean pressed);

    public void onShow() {
    }

    public void onHide() {
    }

    public void saveInitialState() {
    }

    public boolean isModified() {
        return false;
    }

    /** True when the panel took the back press itself. */
    public boolean handleBack() {
        return false;
    }
}
