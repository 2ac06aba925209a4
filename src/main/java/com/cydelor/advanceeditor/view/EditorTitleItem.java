/*
 * A title cell for the editor that inflates its own layout into this FrameLayout. The layout
 * supplies a label, a pressed-state indicator and a tag badge. Callers switch the selected look
 * with setNamePressed, change the label with setText and pick a badge with setTypeTag. The XML
 * constructor reads the label resource from the Item styleable.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.util.DisplayUtil;
import com.cydelor.advanceeditor.R;

public class EditorTitleItem extends FrameLayout {

    protected ImageView mainLineIcon = null;
    protected ImageView pressedIcon = null;
    protected ImageView newIcon = null;
    protected TextView titleText = null;

    public EditorTitleItem(Context context) {
        super(context);
        initViews();
    }

    public EditorTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

        // initViews must already have run, because setText writes to titleText; a missing
        // attribute yields 0, which hides the label.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
        setText(a.getResourceId(R.styleable.Item_text, 0));
        // TypedArray instances are pooled and must be recycled after reading.
        a.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.editor_item_main_title, this);
        this.titleText = findViewById(R.id.editor_main_btn_text);
        this.newIcon = findViewById(R.id.editor_image_new_icon);
        this.mainLineIcon = findViewById(R.id.main_line_iv);
        this.pressedIcon = findViewById(R.id.editor_main_btn_text_pressed);

    }


    /**
     * Sets activated and pressed together so selector drawables on the label match either state,
     * and uses INVISIBLE rather than GONE so the indicator still keeps its space in the layout.
     */
    public void setNamePressed(boolean isOpen) {
        this.titleText.setActivated(isOpen);
        this.titleText.setPressed(isOpen);
        this.pressedIcon.setVisibility(isOpen ? VISIBLE : INVISIBLE);
    }

    public void setText(int stringResID) {
        // Resource id 0 means no label, so the text view is collapsed instead of showing an empty
        // string.
        if (stringResID != 0) {
            this.titleText.setText(stringResID);
            this.titleText.setVisibility(VISIBLE);
        } else {
            this.titleText.setVisibility(GONE);
        }
    }


    /**
     * Type codes: 1 hides the badge, 2 and 8 show image tags, 4 shows a small dot, and any other
     * value leaves the badge unchanged.
     */
    public void setTypeTag(int type) {
        ViewGroup.LayoutParams params = newIcon.getLayoutParams();
        switch (type) {
            case 1: // no tag
                newIcon.setVisibility(View.GONE);
                break;
            case 2: // "new" tag
                // The size is reset to WRAP_CONTENT because an earlier red-dot call leaves the
                // fixed 8dp size in these shared params.
                params.width = params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                newIcon.setLayoutParams(params);
                newIcon.setImageResource(R.drawable.edit_tag_new);
                newIcon.setVisibility(View.VISIBLE);
                break;
            case 8: // "pro" tag
                params.width = params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                newIcon.setLayoutParams(params);
                newIcon.setImageResource(R.drawable.edit_tag_pro);
                newIcon.setVisibility(View.VISIBLE);
                break;
            case 4: // small red dot
                // The dot is forced to a square 8dp, converted to pixels for the current display
                // density.
                params.width = params.height = DisplayUtil.dpToPx(getContext(), 8.0F);
                newIcon.setLayoutParams(params);

                newIcon.setImageResource(R.drawable.shape_red_dot);
                newIcon.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
