package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** The horizontal strip of filters (FilterAdapter), with its store entry. */
public class FilterListView extends RecyclerView {

    public interface OnStoreListener {
        void onStoreClick();
    }

    OnStoreListener storeListener;
    /** Names of the filters marked new, separated by commas. */
    String newFilterList = "";

    public FilterListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setNewFilterList(String names) {
        newFilterList = names == null ? "" : names;
    }

    public void setOnStoreListener(OnStoreListener listener) {
        storeListener = listener;
    }

    public void refreshList() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public int getFirstVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    }
}
