/*
 * Generic RecyclerView adapter over a list supplied by the caller. Subclasses create holders per
 * view type and may override setDefaultLayoutParams, and each bind calls the holder's bindView
 * before bindData with the item. The list is kept by reference, so changes to it appear once the
 * adapter is notified.
 */
package com.cydelor.common.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/** An adapter over a list of items whose holders a subclass makes by view type. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mList;
    protected RecyclerView mRecyclerView;

    public BaseRecyclerAdapter(Context context, List<T> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        mRecyclerView = recyclerView;
    }

    public abstract BaseViewHolder createViewHolderByViewType(Context context, int viewType);

    protected void setDefaultLayoutParams(BaseViewHolder holder) {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent group is not used; holders are built from the stored context.
        BaseViewHolder holder = createViewHolderByViewType(mContext, viewType);
        setDefaultLayoutParams(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindView(position);
        holder.bindData(position, getItem(position), getItemViewType(position));
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }
}
