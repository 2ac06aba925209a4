/*
 * A custom View that draws one collage template as a tile. A LocalCollageTemplate shows its name
 * and a line for its download state; any other template shows its cells scaled into a padded
 * square. setProgress, onDownloadSuccess and onDownloadFailed change the state and redraw, and
 * moving to a different template clears that state. Selection only changes the background colour.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.cydelor.template.CollageTemplate;
import com.cydelor.template.LocalCollageTemplate;
import com.melnetor.selfie.R;

/**
 * One template of the list, drawn as its cells; a shop template not yet downloaded shows its
 * name and the course of its download instead.
 */
public class CollageListItemView extends View {

    /**
     * Called with the tapped tile's template, the view itself and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(CollageTemplate template, CollageListItemView itemView, int index);
    }

    /**
     * One paint serves both text and cells, so its colour is set before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollageTemplate template;
    /** -1 when no download runs. */
    private int progress = -1;
    /**
     * Set by onDownloadFailed, and cleared by setProgress or by a different template.
     */
    private boolean failed;

    public CollageListItemView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp in pixels, so the text follows the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTemplate(CollageTemplate template) {
        // Download state belongs to one template, so a recycled view given another template starts
        // clean; setting the same template again keeps the state.
        if (this.template != template) {
            progress = -1;
            failed = false;
        }
        this.template = template;
        invalidate();
    }

    public CollageTemplate getTemplate() {
        return template;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        failed = false;
        invalidate();
    }

    public void onDownloadSuccess() {
        progress = -1;
        invalidate();
    }

    public void onDownloadFailed(String error) {
        progress = -1;
        failed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(isSelected() ? R.color.collage_item_selected : R.color.collage_item));
        // Cells go into a square inset by 1/8 of the width on each side, measured from the
        // top-left and based on width alone. For example, 160 px wide gives pad 20 and side 120.
        float pad = getWidth() / 8f;
        float side = getWidth() - 2 * pad;
        if (template instanceof LocalCollageTemplate) {
            paint.setColor(getResources().getColor(R.color.collage_text));
            // The name is centred on the tile's middle, and the state line sits 1.5 text sizes
            // below it.
            canvas.drawText(template.getName(), getWidth() / 2f, getHeight() / 2f, paint);
            // A failure takes priority over progress; progress >= 0 picks the progress string, and
            // otherwise the download prompt is shown. progress is passed as the format argument to
            // all three strings.
            String state = getResources().getString(failed ? R.string.collage_template_failed
                    : progress >= 0 ? R.string.collage_template_progress : R.string.collage_template_download, progress);
            canvas.drawText(state, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
            return;
        }
        paint.setColor(getResources().getColor(R.color.collage_cell));
        for (RectF cell : template.getCells()) {
            // Cell rects are fractions of the square, inset 1 px on each edge, which leaves 2 px
            // between neighbours. For example, a cell from 0 to 0.5 on side 120 is drawn from 21
            // to 79.
            canvas.drawRect(pad + cell.left * side + 1, pad + cell.top * side + 1,
                    pad + cell.right * side - 1, pad + cell.bottom * side - 1, paint);
        }
    }
}
