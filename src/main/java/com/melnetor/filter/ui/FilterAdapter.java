/*
 * Backs the filter strip with one mixed list: the built-in Filters first, then the downloaded
 * extras, then shop ResourceEvents still to download, with a private STORE marker always last. A
 * tap selects a filter, starts a download, or calls FilterListView's store listener. Download
 * progress is kept in a map keyed by name, and that map drives each entry's label. When a
 * filter-category notify event arrives, the matching placeholder is replaced by a real Filter in
 * the same position.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterRepository;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResultCallback;
import com.melnetor.selfie.R;
import com.melnetor.util.UnlockChecker;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters of the strip: the built-in ones (at their FilterRepository index), the extra and
 * downloaded shop ones, the shop's filters still to download, and the store entry last. A tap
 * picks a filter, downloads a shop filter or opens the store. Registered on the EventBus, it
 * takes in a shop filter once downloaded.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface Listener {
        void onFilterClick(int index, Filter filter);

        void onFilterListUpdate();

        void onLoadShopFilters(FilterStoreCallback callback);

        void onDownloadResource(ResourceEvent info, ResultCallback callback);
    }

    /**
     * STORE is compared by identity only.
     */
    private static final Object STORE = new Object();
    private final Context context;
    private final Listener listener;
    private final int itemWidth;
    private final FilterListView listView;
    /** Filters, shop resources still to download, and the store entry. */
    private final List<Object> items = new ArrayList<>();
    /** Download progress of the shop filters by name, while it runs. */
    private final Map<String, Integer> progress = new HashMap<>();
    /**
     * -1 highlights nothing. Shop entries are only replaced in place or inserted just before
     * STORE, so a selected filter's position stays valid.
     */
    private int selectedIndex = -1;

    /** itemWidth: an entry's width in dp. */
    public FilterAdapter(Context context, String newFilterList, Listener listener, int itemWidth, FilterListView listView) {
        this.context = context;
        this.listener = listener;
        // Converts dp to px. For example, 60 dp at density 2.0 gives 120 px, and the cast drops
        // any fraction.
        this.itemWidth = (int) (itemWidth * context.getResources().getDisplayMetrics().density);
        this.listView = listView;
        items.addAll(FilterRepository.getFilters());
        // the extra filters are the shop's downloaded ones
        items.addAll(FilterRepository.getExtraFilters());
        // STORE is added before any shop entry, so every later insert at size() - 1 lands in front
        // of it, and the list is never empty.
        items.add(STORE);
        // Asks for the shop's filters with no callback. Nothing comes back through this call;
        // addShopResources is how this class takes in shop entries.
        listener.onLoadShopFilters(null);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Lists the shop's filters that are not listed yet, before the store entry. */
    public void addShopResources(List<ResourceEvent> resources, int category) {
        for (ResourceEvent resource : resources) {
            // The check runs again after each insert, so a name repeated within resources, or
            // already present as a Filter, is listed only once.
            if (indexOf(resource.getResourceName()) < 0) {
                items.add(items.size() - 1, resource);
            }
        }
        notifyDataSetChanged();
        listener.onFilterListUpdate();
    }

    private int indexOf(String name) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if ((item instanceof Filter && ((Filter) item).getEnglishName().equals(name))
                    || (item instanceof ResourceEvent && ((ResourceEvent) item).getResourceName().equals(name))) {
                return i;
            }
        }
        return -1;
    }

    /** A shop filter downloaded (here or in the shop) takes the place of its entry. */
    @Subscribe
    public void onResourceEvent(ResourceEvent event) {
        // Category 4 is the filter category, and only download notifications are handled here, not
        // use events.
        if (event.getCategory() != 4 || event.getAction() != ResourceEvent.ACTION_RESOURCE_NOTIFY) {
            return;
        }
        Filter filter = new Filter(context, event.getResourceName());
        // A name that yields no fragment shader cannot render, so the event is dropped and any
        // placeholder stays as it is.
        if (filter.getFragmentShader() == null) {
            return;
        }
        int index = indexOf(event.getResourceName());
        // Replacing in place keeps every position stable, including selectedIndex. A filter
        // downloaded in the shop with no placeholder here goes in front of STORE.
        if (index >= 0) {
            items.set(index, filter);
        } else {
            items.add(items.size() - 1, filter);
        }
        // Clears any leftover progress, so the label stops showing a percentage.
        progress.remove(event.getResourceName());
        notifyDataSetChanged();
        listener.onFilterListUpdate();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.collage_text));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Object item = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setSelected(position == selectedIndex);
        view.setBackgroundResource(position == selectedIndex ? R.color.collage_item_selected : R.color.collage_item);
        if (item == STORE) {
            view.setText(R.string.collage_filter_store);
        } else if (item instanceof Filter) {
            Filter filter = (Filter) item;
            String name = filter.getEnglishName();
            boolean isNew = listView.newFilters.contains(name);
            // Type 1 marks a paid filter, which shows the locked label until UnlockChecker reports
            // it unlocked. Otherwise, a name found in the list view's new set gets the new label.
            view.setText(context.getString(filter.getType() == 1 && !UnlockChecker.isUnlocked(context, name)
                    ? R.string.collage_filter_locked : isNew ? R.string.collage_filter_new : R.string.collage_filter_name, name));
        } else {
            String name = ((ResourceEvent) item).getResourceName();
            // A null value means no download is running. For example, 40 in the map shows the
            // progress label with 40.
            Integer percent = progress.get(name);
            view.setText(percent == null ? context.getString(R.string.collage_filter_download, name)
                    : context.getString(R.string.collage_filter_progress, name, percent));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because entries may have moved since binding.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    private void onItemClick(int position) {
        Object item = items.get(position);
        if (item == STORE) {
            if (listView.storeListener != null) {
                listView.storeListener.onStoreClick();
            }
        } else if (item instanceof Filter) {
            Filter filter = (Filter) item;
            // An unlocked paid filter is passed on as a copy with type 0, so the listener treats
            // it as free. A filter that is still locked goes on with type 1.
            if (filter.getType() == 1 && UnlockChecker.isUnlocked(context, filter.getEnglishName())) {
                filter = new Filter(filter.getEnglishName(), 0, filter.getFragmentShader());
            }
            selectedIndex = position;
            notifyDataSetChanged();
            listener.onFilterClick(position, filter);
        } else if (!progress.containsKey(((ResourceEvent) item).getResourceName())) {
            download((ResourceEvent) item);
        }
    }

    private void download(ResourceEvent resource) {
        final String name = resource.getResourceName();
        // Progress 0 is stored before the request, so the label switches at once and repeated taps
        // fall into the ignored case.
        progress.put(name, 0);
        notifyDataSetChanged();
        listener.onDownloadResource(resource, new ResultCallback() {
            @Override
            public void onProgress(int percent) {
                progress.put(name, percent);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                // Success only clears the progress. The entry becomes a Filter when the notify
                // event reaches onResourceEvent.
                progress.remove(name);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // Clearing the progress on failure makes the entry tappable again, so the download
                // can be retried.
                progress.remove(name);
                notifyDataSetChanged();
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
