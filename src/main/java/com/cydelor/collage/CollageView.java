/*
 * Keeps three arrays (images, rotations, mirrors) that line up with the template's cells and that
 * setTemplate replaces together. One routine, drawCollage, paints both the on-screen square,
 * centred in the view, and the RESULT_SIZE export. Methods that touch the arrays are synchronized
 * on the view, so a setImage from a worker thread cannot interleave with drawing; those methods
 * redraw with postInvalidate, while the others use invalidate. On touch down and up, the cell
 * under the finger is the one with the highest index that contains the point, and select reports
 * the selection and the menu's window rect to the listener.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.template.CollageTemplate;
import com.melnetor.util.BitmapDecoder;

import java.io.File;
import java.util.List;

/**
 * The editable collage: a square whose cells the template lays out, each showing its photo
 * cropped to fill it, turned and mirrored on its own. A tap selects a cell and asks for its menu,
 * a drag from one cell to another swaps them, and the border level (0-3) spaces the cells.
 * Images may be set from any thread.
 */
public class CollageView extends View {

    /**
     * Callbacks come from select and onTouchEvent.
     */
    public interface OnCellListener {
        void onCellSelected(int index);

        /** cellRect: the selected cell in window coordinates, or null when the menu closes. */
        void onCellMenu(boolean visible, RectF cellRect);

        void onEditChanged(boolean edited);

        void onCellSwap(int cellA, int cellB);
    }

    /**
     * The pixel side of the exported square, and the bound passed when the background is decoded.
     */
    private static final int RESULT_SIZE = 1080;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCellListener listener;
    /**
     * Unit rectangles from the template, as fractions 0-1 of the square. This is null until a
     * template is set, and onDraw, cellAt and getResultBitmap check for that.
     */
    private List<RectF> cells;
    /**
     * setTemplate sizes this array with rotations and mirrors, one entry per cell, and swap
     * exchanges entries of all three together.
     */
    private Bitmap[] images = new Bitmap[0];
    /**
     * Degrees for each cell, applied about the image centre by fill.
     */
    private int[] rotations = new int[0];
    private boolean[] mirrors = new boolean[0];
    private Bitmap background;
    /**
     * The border level; cellRect turns it into an inset of that many percent of the side.
     */
    private int border;
    /**
     * -1 means no selection. The selected cell gets the outline and is the cell that getRotate,
     * setRotate and mirror act on.
     */
    private int selected = -1;
    /**
     * The cell under ACTION_DOWN; -1 when the down missed every cell or the gesture has ended.
     */
    private int downCell = -1;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp outline, converted to pixels.
        selectionPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectionPaint.setColor(Color.rgb(255, 64, 129));
    }

    public void setOnCellListener(OnCellListener listener) {
        this.listener = listener;
    }

    /** Lays the cells out by the template; false when it has none. */
    public synchronized boolean setTemplate(CollageTemplate template) {
        // A null template, or one with no cells, keeps the current layout and images.
        if (template == null || template.getCellCount() == 0) {
            return false;
        }
        cells = template.getCells();
        // The fresh arrays drop every earlier photo, turn and mirror, so the cells must be filled
        // again with setImage.
        images = new Bitmap[cells.size()];
        rotations = new int[cells.size()];
        mirrors = new boolean[cells.size()];
        File file = template.getBackground();
        // BitmapDecoder gets RESULT_SIZE as both bounds; there is no background when the template
        // has no file.
        background = file == null ? null : BitmapDecoder.decodeFile(file.getPath(), RESULT_SIZE, RESULT_SIZE);
        // The old index may not exist in the new layout, so the selection is cleared without
        // telling the listener.
        selected = -1;
        // postInvalidate is used because this may run off the UI thread.
        postInvalidate();
        return true;
    }

    /** The cell's picture; a new photo (replaced) starts unturned and unmirrored. */
    public synchronized void setImage(Bitmap bitmap, int cell, boolean replaced) {
        // Out-of-range cells are ignored, including every cell before a template is set.
        if (cell < 0 || cell >= images.length) {
            return;
        }
        images[cell] = bitmap;
        // Without replaced, the cell keeps its turn and mirror.
        if (replaced) {
            rotations[cell] = 0;
            mirrors[cell] = false;
        }
        postInvalidate();
    }

    public void setImage(Bitmap bitmap, int cell) {
        setImage(bitmap, cell, false);
    }

    /** New photos for all cells, repeated when there are fewer photos than cells. */
    public synchronized void setImage(Bitmap[] bitmaps) {
        // Photos cycle over the cells, so 2 photos on 5 cells give 0,1,0,1,0. An empty array
        // changes nothing.
        for (int i = 0; i < images.length && bitmaps.length > 0; i++) {
            setImage(bitmaps[i % bitmaps.length], i, true);
        }
    }

    public void replaceImage(Bitmap bitmap, int cell) {
        setImage(bitmap, cell, true);
    }

    /**
     * Uses invalidate, so call it on the UI thread. For example, level 2 on a 1000 px side insets
     * each cell by 20 px.
     */
    public void setBounder(int level) {
        border = level;
        invalidate();
    }

    /** The selected cell's turn in degrees. */
    public synchronized int getRotate() {
        // 0 when no cell is selected.
        return selected < 0 ? 0 : rotations[selected];
    }

    public synchronized void setRotate(int degrees) {
        // Ignored when no cell is selected; the degrees are stored as given, and fill turns the
        // image by them.
        if (selected >= 0) {
            rotations[selected] = degrees;
            invalidate();
        }
    }

    /** Mirrors the selected cell's picture. */
    public synchronized void mirror() {
        if (selected >= 0) {
            // Flips the cell's flag; the change shows on the next redraw.
            mirrors[selected] = !mirrors[selected];
        }
    }

    /** No cell selected, no menu. */
    public void reset() {
        // select reports -1 and closes any open menu through the listener.
        select(-1);
    }

    public synchronized void release() {
        // Drops the view's references to the cell bitmaps and the background.
        images = new Bitmap[0];
        background = null;
    }

    /** The collage at full size, without the selection; null when there is nothing to draw. */
    public synchronized Bitmap getResultBitmap() {
        if (cells == null) {
            return null;
        }
        // Always a RESULT_SIZE square in ARGB_8888, drawn without the selection outline.
        Bitmap result = Bitmap.createBitmap(RESULT_SIZE, RESULT_SIZE, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(result), RESULT_SIZE, false);
        return result;
    }

    private float side() {
        // The collage is a square with the view's shorter side, which onDraw and cellAt both
        // centre.
        return Math.min(getWidth(), getHeight());
    }

    private RectF cellRect(int i, float side) {
        RectF unit = cells.get(i);
        // The gap is border percent of the side on each edge. For example, level 3 at side 1080
        // gives 32.4 px, so neighbouring cells are 64.8 px apart.
        float gap = side * border / 100f;
        return new RectF(unit.left * side + gap, unit.top * side + gap, unit.right * side - gap, unit.bottom * side - gap);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (cells == null) {
            return;
        }
        canvas.save();
        // Centres the square in the view; for example, a 1080x1400 view shifts y by 160.
        canvas.translate((getWidth() - side()) / 2, (getHeight() - side()) / 2);
        drawCollage(canvas, side(), true);
        canvas.restore();
    }

    private void drawCollage(Canvas canvas, float side, boolean showSelection) {
        // White sits behind the background and shows through empty cells and the gaps.
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, side, side), paint);
        }
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = cellRect(i, side);
            Bitmap image = images[i];
            // Missing or recycled images are skipped, so the cell shows what lies beneath it.
            if (image != null && !image.isRecycled()) {
                canvas.save();
                // The clip keeps the scaled image inside its cell, and save/restore undo the clip
                // and matrix for each cell.
                canvas.clipRect(rect);
                canvas.concat(fill(image, rect, rotations[i], mirrors[i]));
                canvas.drawBitmap(image, 0, 0, paint);
                canvas.restore();
            }
            if (showSelection && i == selected) {
                canvas.drawRect(rect, selectionPaint);
            }
        }
    }

    /** Turns and mirrors the image about its centre and scales it to cover the rect. */
    private static Matrix fill(Bitmap image, RectF rect, int rotation, boolean mirror) {
        // Turns that are not multiples of 180 swap the image's width and height for the fit.
        boolean across = rotation % 180 != 0;
        float w = across ? image.getHeight() : image.getWidth();
        float h = across ? image.getWidth() : image.getHeight();
        // Taking the max makes the image cover the rect and crops the overflow. For example,
        // 400x300 into 200x200 gives max(0.5, 0.667) = 0.667, which yields 267x200.
        float scale = Math.max(rect.width() / w, rect.height() / h);
        Matrix matrix = new Matrix();
        // The steps run in order: centre the image on the origin, turn it, scale it (negative x
        // for the mirror, after the turn so it mirrors on screen), then move it to the rect's
        // centre.
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(mirror ? -scale : scale, scale);
        matrix.postTranslate(rect.centerX(), rect.centerY());
        return matrix;
    }

    private synchronized int cellAt(float x, float y) {
        if (cells == null) {
            return -1;
        }
        float side = side();
        x -= (getWidth() - side) / 2;
        y -= (getHeight() - side) / 2;
        // The search starts from the last cell, so where cells overlap the later one wins; gaps
        // and border insets match no cell.
        for (int i = cells.size() - 1; i >= 0; i--) {
            if (cellRect(i, side).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void select(int cell) {
        // Any open menu is closed before the selection changes.
        if (selected >= 0 && listener != null) {
            listener.onCellMenu(false, null);
        }
        selected = cell;
        invalidate();
        if (listener == null) {
            return;
        }
        // The listener is told the new index, including -1.
        listener.onCellSelected(cell);
        if (cell >= 0) {
            RectF rect = cellRect(cell, side());
            int[] location = new int[2];
            getLocationInWindow(location);
            // Converts the rect from view to window coordinates by adding the view's window
            // position and the square's centring offset.
            rect.offset(location[0] + (getWidth() - side()) / 2, location[1] + (getHeight() - side()) / 2);
            listener.onCellMenu(true, rect);
        }
    }

    private synchronized void swap(int a, int b) {
        // Photo, turn and mirror move together, so each picture keeps its own edits.
        Bitmap image = images[a];
        images[a] = images[b];
        images[b] = image;
        int rotation = rotations[a];
        rotations[a] = rotations[b];
        rotations[b] = rotation;
        boolean mirror = mirrors[a];
        mirrors[a] = mirrors[b];
        mirrors[b] = mirror;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cell is looked up for every event, in view coordinates.
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the rest of the gesture's events coming to this
                // view.
                downCell = cell;
                return true;
            case MotionEvent.ACTION_UP:
                // A down and up on different cells swaps them; then the selection is cleared, and
                // the listener hears of the swap and of the edit.
                if (downCell >= 0 && cell >= 0 && cell != downCell) {
                    swap(downCell, cell);
                    select(-1);
                    if (listener != null) {
                        listener.onCellSwap(downCell, cell);
                        listener.onEditChanged(true);
                    }
                } else {
                    // The same cell or a miss: tapping the selected cell deselects it, tapping
                    // another cell selects that cell, and tapping outside every cell (-1)
                    // deselects.
                    select(cell == selected ? -1 : cell);
                }
                // Reset so the next gesture starts fresh.
                downCell = -1;
                return true;
            default:
                // Moves and other actions are consumed without any change.
                return true;
        }
    }
}
