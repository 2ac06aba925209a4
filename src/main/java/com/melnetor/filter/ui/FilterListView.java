/*
 * A horizontally scrolling RecyclerView that holds two settings FilterAdapter reads directly: the
 * store-tap listener and the set of filter names labelled new. refreshList rebinds all entries
 * after either one changes.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The horizontal strip of filters (FilterAdapter), with its store entry. */
public class FilterListView extends RecyclerView {

    public interface OnStoreListener {
        void onStoreClick();
    }

    /**
     * Package-private so FilterAdapter can call it. While it is null, store taps do nothing.
     */
    OnStoreListener storeListener;
    /** Names of the filters marked new. */
    Set<String> newFilters = new HashSet<>();

    public FilterListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Builds a new set from a comma-separated list. For example, "a,b" gives {a, b}, and spaces
     * are kept, so "a, b" holds " b". Call refreshList to show the change.
     */
    public void setNewFilterList(String names) {
        newFilters = new HashSet<>(Arrays.asList((names == null ? "" : names).split(",")));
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
        // The cast holds because the constructor installs a LinearLayoutManager, and setting a
        // layout manager of another type would make it throw.
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    }
}
