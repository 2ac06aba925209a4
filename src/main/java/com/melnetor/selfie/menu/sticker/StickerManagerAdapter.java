/*
 * Shows every sticker in a grid of square cells and lets each tap add that sticker to, or remove
 * it from, the shared StickerDataManager.displayList, which is the set of marked stickers. Each
 * tap flips the cell's pressed overlay, and the overlay's new visibility decides whether the
 * sticker is added or removed, after which OnStickersChangedListener is called. On bind the
 * overlay is rebuilt by matching resource ids in displayList, so the marks survive view recycling.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.melnetor.image.ImageLoader2;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppConfig;
import com.cydelor.sticker.server.response.Sticker;

import java.util.List;

public class StickerManagerAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<Sticker> stickers;
	private StickerDataManager dataManager;
	private OnStickersChangedListener listener;
	
	public interface OnStickersChangedListener {
		public void onStickersChanged();
	}
	
	public void setOnStickersChangedListener(OnStickersChangedListener l) {
		listener = l;
	}
	
	public StickerManagerAdapter(Context context) {
		this.context = context;
		dataManager = StickerDataManager.getInstance();
	}
	
	/**
	 * A null list is ignored. If a different list was set before, its contents are replaced in
	 * place, so that earlier list object is changed; otherwise the argument is kept by reference.
	 */
	public void setStickers(List<Sticker> stickers) {
		if (stickers != null) {
			if (this.stickers != null && this.stickers != stickers) {
				this.stickers.clear();
				this.stickers.addAll(stickers);
			} else {
				this.stickers = stickers;
			}
		}
	}
	
	/**
	 * Replaces displayList with all stickers or with none and redraws, but does not call
	 * OnStickersChangedListener.
	 */
	public void selectAll(boolean selected) {
		dataManager.displayList.clear();
		if (selected) {
			dataManager.displayList.addAll(stickers);
		}
		this.notifyDataSetChanged();
	}
	
	static class ManagerViewHolder extends RecyclerView.ViewHolder {
		ImageView thumb;
		ImageView pressedView;

		public ManagerViewHolder(View view) {
			super(view);
			thumb = view.findViewById(R.id.iv_icon_sticker);
			pressedView = view.findViewById(R.id.iv_icon_sticker_pressed);
		}
	}

	@Override
	public int getItemCount() {
		return stickers != null ? stickers.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}
	
	public ManagerViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.sticker_manager_item_view, parent, false);
		// Same cell size as StickerAdapter: a 720px screen gives 120x120.
		int cellSize = AppConfig.getInstance().screenWidth/6;
		// The cell is a square of screenWidth/6 pixels, the same size as in StickerAdapter.
		view.setLayoutParams(new RelativeLayout.LayoutParams(cellSize, cellSize));
		return new ManagerViewHolder(view);
	}
	
	public void bindItem(final ManagerViewHolder holder, int position) {
		final Sticker sticker = stickers.get(position);
		ImageLoader2.with(context)
		.load(sticker.getResThumb())
		.apply(new RequestOptions()
		.placeholder(R.drawable.default_big)
		.centerCrop()).into(holder.thumb);
		holder.thumb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The overlay is toggled first and its new visibility then decides between add and
				// remove, so overlay and list change together.
				holder.pressedView.setVisibility(holder.pressedView.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				if (holder.pressedView.getVisibility() == View.VISIBLE) {
					dataManager.displayList.add(sticker);
				} else {
					dataManager.displayList.remove(sticker);
				}
				if (listener != null) {
					listener.onStickersChanged();
				}
			}});
		boolean selected = false;
		// Marks the cell selected when any displayList entry has the same resource id, whatever
		// object it is.
		for (int i=0;i<dataManager.displayList.size();i++) {
			if (dataManager.displayList.get(i).getResId() == sticker.getResId()) {
				selected = true;
				break;
			}
		}
		holder.pressedView.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ManagerViewHolder) holder, position);
	}
}
