package com.cydelor.common.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A holder that first resets its views (bindView), then shows its item (bindData). */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public abstract void bindView(int position);

    public abstract void bindData(int position, Object data, int viewType);

    public Context getContext() {
        return itemView.getContext();
    }
}
