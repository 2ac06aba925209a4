/*
 * A horizontal RecyclerView of collage templates with one selected index. setTemplates copies the
 * list and selects an index, then reports that template to the listener with a null view unless it
 * is a LocalCollageTemplate. A tap reports the tapped template with its view, selecting it first
 * unless it is local. Each selection change rebinds every row to move the highlight.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.collage.CollageListItemView;
import com.cydelor.template.CollageTemplate;
import com.cydelor.template.LocalCollageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of templates (one tab's: funny or grid). Setting the list selects a
 * template and hands it to the listener as a tap would, so the collage shows it; a tap selects
 * and hands on the tapped one.
 */
public class CollageListView extends RecyclerView {
    private final List<CollageTemplate> templates = new ArrayList<>();
    private CollageListItemView.OnItemClickListener listener;
    private int selectedIndex = -1;
    private final int itemWidth;

    public CollageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Square item side of 72 dp in pixels, for example 144 at density 2.0.
        itemWidth = (int) (72 * getResources().getDisplayMetrics().density);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CollageListItemView view = new CollageListItemView(parent.getContext());
                view.setLayoutParams(new LayoutParams(itemWidth, itemWidth));
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                final CollageListItemView view = (CollageListItemView) holder.itemView;
                view.setTemplate(templates.get(position));
                view.setSelected(position == selectedIndex);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind, because
                        // rows can move. A holder that is being removed reports a negative
                        // position, and the tap is dropped.
                        int index = holder.getAdapterPosition();
                        if (index < 0) {
                            return;
                        }
                        // A local template leaves the previous selection highlighted, but it is
                        // still reported below.
                        if (!(templates.get(index) instanceof LocalCollageTemplate)) {
                            select(index);
                        }
                        if (listener != null) {
                            listener.onItemClick(templates.get(index), view, index);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        });
    }

    public void setListener(CollageListItemView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list with selectedIndex chosen; grid tells the grid tab's list from the funny one. */
    public void setTemplates(List<CollageTemplate> list, int selectedIndex, boolean grid) {
        // The list is copied, so later changes to the caller's list do not reach the view.
        templates.clear();
        if (list != null) {
            templates.addAll(list);
        }
        // An index outside the list, such as -1, highlights nothing and skips the listener.
        select(selectedIndex);
        if (selectedIndex >= 0 && selectedIndex < templates.size() && listener != null
                && !(templates.get(selectedIndex) instanceof LocalCollageTemplate)) {
            listener.onItemClick(templates.get(selectedIndex), null, selectedIndex);
        }
    }

    private void select(int index) {
        selectedIndex = index;
        // Rebinds all rows so the old highlight clears and the new one shows.
        getAdapter().notifyDataSetChanged();
    }

    public int getPhotoItemWidth() {
        return itemWidth;
    }

    public void release() {
        templates.clear();
        listener = null;
    }
}
