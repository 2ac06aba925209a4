/*
 * Renders a horizontal row of sticker cells, each a square of one sixth of the screen width, and
 * turns taps on them into download, select, one-key and ashcan callbacks on StickerActionListener.
 * Download status, the selected id, the lock and bgm id sets and the recommendation all live in
 * the shared StickerDataManager singleton, which both the bind code and the click handlers read
 * and write. Position 0 can hold a special one-key or ashcan entry, real stickers follow, and five
 * empty footer cells pad the end. Selection highlighting spans holders through lastSelectedHolder,
 * so only one cell shows pressedView after a tap.
 */
package com.melnetor.selfie.menu.sticker;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.image.ImageLoader2;
import com.melnetor.dialog.LowStorageDialog;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.bean.SpecialSticker;
import com.melnetor.selfie.camera.LocalStickerUtil;
import com.melnetor.selfie.download.DownloadManager;
import com.cydelor.common.ui.recyclerview.BaseRecyclerAdapter;
import com.cydelor.common.ui.recyclerview.BaseViewHolder;
import com.cydelor.common.utils.DimenUtil;
import com.cydelor.common.utils.NetworkUtils;
import com.melnetor.util.ToastUtil;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseRecyclerAdapter<Sticker> {

	/**
	 * Number of empty footer cells added after the real stickers; 0 turns the footer off in
	 * getItemViewType and getSticker.
	 */
	private int footerCount = 5;
	private StickerDataManager dataManager = StickerDataManager.getInstance();
	/**
	 * Passed as-is to onStickerSelected and onOneKeyClick, matched against recommendation scenes,
	 * and compared with highPriorityIndex to pick the thumbnail load priority.
	 */
	private int selectedPosition;
	/**
	 * Created on the first low-storage tap and then reused, so a second tap never stacks a second
	 * dialog.
	 */
	private Dialog lowStorageDialog;
	/**
	 * The holder whose pressedView is currently shown as selected, so a new selection can hide it;
	 * it is cleared when selectedResId is -1.
	 */
	private StickerViewHolder lastSelectedHolder;
	private StickerActionListener listener;
    private StickerPrefs stickerPrefs;
	
	public StickerAdapter(Context ctx, List<Sticker> stickers, RecyclerView rv) {
		super(ctx, stickers, rv);
        stickerPrefs = StickerPrefs.getInstance(ctx.getApplicationContext());
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public BaseViewHolder createViewHolderByViewType(Context ctx, int viewType) {
		// View types come from getItemViewType: 2 footer, 3 one-key, 4 ashcan, and anything else
		// an ordinary sticker.
		if (viewType == 2) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.sticker_footer_view, mRecyclerView, false);
			return new FooterViewHolder(view);
		} else {
			View view = LayoutInflater.from(ctx).inflate(R.layout.item_sticker_layout, mRecyclerView, false);
			// Each cell is a square of screenWidth/6 pixels. For example, a screenWidth of 720
			// gives 120x120.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConfig.getInstance().screenWidth/6, AppConfig.getInstance().screenWidth/6);
			view.setLayoutParams(params);
			switch (viewType) {
			case 3:
				return new OneKeyViewHolder(view);
			case 4:
				return new AshcanViewHolder(view);
			default:
				return new StickerViewHolder(view);
			}
		}
	}

	/**
	 * Empty, so cell sizing comes only from the params set in createViewHolderByViewType.
	 */
	@Override
	protected void setDefaultLayoutParams(BaseViewHolder holder) {
	}
	
	/**
	 * A null list is ignored and the old contents stay; otherwise the stickers are copied into
	 * mList, not kept by reference, and the whole list is redrawn.
	 */
	public void setStickers(List<Sticker> stickers, int selection) {
		if (stickers != null) {
			if (mList == null) {
				mList = new ArrayList<Sticker>();
			}
			mList.clear();
			mList.addAll(stickers);
			selectedPosition = selection;
			notifyDataSetChanged();
		}
	}

	/**
	 * Goes through getSticker so footer positions yield null instead of reading past the end of
	 * mList.
	 */
	@Override
	public Object getItem(int position) {
		return getSticker(position);
	}

	public StickerAdapter setListener(StickerActionListener listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * Looks only at the first sticker that is not the one-key entry and not yet downloaded (status
	 * "2"), and returns true if that sticker is not fake. If every sticker is skipped, or the list
	 * is empty, the result is false.
	 */
	private boolean hasNonFakeSticker() {
		boolean result = false;
		Sticker sticker = null;
		for (int i=0;i<mList.size();i++) {
			sticker = mList.get(i);
			if (sticker.getResId() == -0x1003) continue;
			String status = dataManager.getStickerStatus(sticker.getResId());
			if (status != null && status.equals("2")) continue;
			result = !sticker.isFakeSticker();
			break;
		}
		return result;
	}

	/**
	 * True as soon as any non-null entry is a fake sticker.
	 */
	private boolean hasFakeSticker() {
		boolean result = false;
		Sticker sticker = null;
		for (int i=0;i<mList.size();i++) {
			sticker = mList.get(i);
			if (sticker == null) continue;
			if (sticker.isFakeSticker()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True if any sticker other than the one-key entry has no status yet, or status "0" or "3",
	 * which are the same states a tap would start a download for.
	 */
	private boolean hasDownloadableSticker() {
		boolean result = false;
		Sticker sticker = null;
		for (int i=0;i<mList.size();i++) {
			sticker = mList.get(i);
			if (sticker.getResId() == -0x1003) continue;
			String status = dataManager.getStickerStatus(sticker.getResId());
			if (status == null || status.equals("0") || status.equals("3")) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Real items plus footerCount; for example 10 stickers give 15, and positions 10 to 14 are
	 * footers.
	 */
	@Override
	public int getItemCount() {
		return getRealItemCount() + footerCount;
	}
	
	private int getRealItemCount() {
		return super.getItemCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		// the first item may be the ashcan (-0x1001) or the one-key download (-0x1003) entry
		if (position == 0 && getRealItemCount() > 0) {
			Sticker sticker = getSticker(position);
			if (sticker != null && sticker.getResId() == -0x1001) {
				return 4;
			}
			if (sticker != null && sticker.getResId() == -0x1003) {
				return 3;
			}
		}
		int realCount = getRealItemCount();
		if (footerCount != 0 && position >= realCount) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * Returns null for footer positions, so with 10 stickers getSticker(12) is null rather than an
	 * index error.
	 */
	public Sticker getSticker(int position) {
		if (footerCount != 0 && position >= getRealItemCount()) {
			return null;
		} else {
			return (Sticker) super.getItem(position);
		}
	}
	
	/**
	 * Holder for the ashcan entry; it reuses the sticker cell layout but ignores the sticker's own
	 * thumbnail and status.
	 */
	class AshcanViewHolder extends StickerViewHolder {

		@Override
		public void bindData(int position, Object data, int viewType) {
			Sticker sticker = (Sticker) data;
			bindSticker(position, sticker, viewType);
		}

		public AshcanViewHolder(View view) {
			super(view);
		}
		
		@Override
		public void bindView(int position) {
			super.bindView(position);
		}
		
		@Override
		public void bindSticker(int position, final Sticker sticker, int viewType) {
			// A recycled holder may still show overlays from a normal sticker, so all of them are
			// hidden first.
			hideAllOverlays();
			int drawableId = R.drawable.sticker_page_ashcan;
			loadThumb(Integer.valueOf(drawableId));
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onAshcanClick();
					}
				}});
		}
		
		protected void hideAllOverlays() {
			pressedView.setVisibility(View.GONE);
			cloudView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Holder for the one-key download entry; it inherits hideAllOverlays from the ashcan holder.
	 */
	class OneKeyViewHolder extends AshcanViewHolder {
		
		@Override
		public void bindData(int position, Object data, int viewType) {
			Sticker sticker = (Sticker) data;
			bindSticker(position, sticker, viewType);
		}

		public OneKeyViewHolder(View view) {
			super(view);
		}
		
		@Override
		public void bindView(int position) {
			super.bindView(position);
		}
		
		@Override
		public void bindSticker(int position, final Sticker sticker, int viewType) {
			hideAllOverlays();
			// Computed once at bind time and captured by the click handler, so it stays as it was
			// until the cell is bound again.
			final boolean hasNonFake = hasNonFakeSticker();
			int drawableId = getOneKeyIcon(hasNonFake);
			loadThumb(Integer.valueOf(drawableId));
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// A fake list or this entry's marker thumbnail means the data could not be
					// loaded, so the tap only shows the network error.
					if ("fake_one_key_download".equals(sticker.getResThumb()) || hasFakeSticker()) {
						ToastUtil.showToast(mContext, R.string.common_network_error);
					} else {
						// The callback fires only when there is a real sticker and at least one
						// still needs downloading; in any other case the tap does nothing.
						if (hasNonFake && hasDownloadableSticker() && listener != null) {
							listener.onOneKeyClick(selectedPosition);
						}
					}
				}});
		}
		
		private int getOneKeyIcon(boolean hasNonFake) {
			return hasNonFake ? R.drawable.sticker_page_onekey_download
                    : R.drawable.sticker_page_onekey_download_disable;
		}
	}
	
	/**
	 * Holder for an ordinary sticker cell: thumbnail plus overlays for the pressed highlight,
	 * cloud or failed icon, progress, new badge, lock, bgm and sound magic.
	 */
	class StickerViewHolder extends BaseViewHolder {
		protected ImageView thumbView, pressedView, cloudView, newView, lockView, bgmView, soundMagicView;
		protected RelativeLayout progressLayout;
		protected ProgressBar progressBar;

		public StickerViewHolder(View view) {
			super(view);
			thumbView = view.findViewById(R.id.iv_sticker);
			pressedView = view.findViewById(R.id.iv_sticker_pressed);
			cloudView = view.findViewById(R.id.iv_yun);
			newView = view.findViewById(R.id.iv_sticker_new);
			progressLayout = view.findViewById(R.id.pb_download);
			lockView = view.findViewById(R.id.iv_lock);
			bgmView = view.findViewById(R.id.iv_bgm);
			soundMagicView = view.findViewById(R.id.iv_sound_magic);
			progressBar = view.findViewById(R.id.sticker_progress);
			
			// The thumbnail is inset 18dp and the highlight 10dp from the cell size; on a 720px
			// screen where 18dp is 36px the cell is 120px and the thumbnail 84px.
			int cellSize = AppConfig.getInstance().screenWidth/6;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
			params.width = cellSize - DimenUtil.dp2px(getContext(), 18.0f);
			params.height = cellSize - DimenUtil.dp2px(getContext(), 18.0f);
			thumbView.setLayoutParams(params);
			
			RelativeLayout.LayoutParams pressedParams = (RelativeLayout.LayoutParams) pressedView.getLayoutParams();
			pressedParams.width = cellSize - DimenUtil.dp2px(getContext(), 10.0f);
			pressedParams.height = cellSize - DimenUtil.dp2px(getContext(), 10.0f);
			pressedView.setLayoutParams(pressedParams);
		}

		@Override
		public void bindData(int position, Object data, int viewType) {
		    Sticker sticker = (Sticker)data;
			bindSticker(position, sticker, viewType);
		}
		
		@Override
		public void bindView(int position) {
			progressLayout.setVisibility(View.GONE);
		}
		
		public void bindSticker(final int position, final Sticker sticker, final int viewType) {
			// Footer positions pass null data here, so nothing is bound.
			if (sticker == null) {
				return;
			}
			
			// A fake sticker gets the placeholder image and a cloud icon, its tap only shows the
			// network error, and its status is forced to "0" before returning.
			if (sticker != null && sticker.isFakeSticker()) {
				thumbView.setImageResource(R.drawable.default_big);
				pressedView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.INVISIBLE);
				cloudView.setVisibility(View.VISIBLE);
				itemView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						ToastUtil.showToast(getContext(), R.string.common_network_error);
					}
				});
				dataManager.putStickerStatus(sticker.getResId(), "0");
				return;
			}
			
			// Registers the sticker by id on first bind only; a later sticker with the same id
			// does not replace it.
			if (dataManager.getSticker(sticker.getResId()) == null) {
				dataManager.putSticker(sticker.getResId(), sticker);
			}
			
			String thumbPath = sticker.getResThumb();
			if (thumbPath != null) {
				boolean isNetStick = thumbPath.startsWith("http");
				thumbView.setTag(R.id.extra_tag_sticker, thumbPath);
				if (isNetStick) {
					thumbPath = sticker.getResThumb();
					int stickerId = sticker.getResId();
					if (LocalStickerUtil.isLocalSticker(stickerId)) {
						thumbPath = "file:///android_asset/sticker/" + stickerId + ".bundle/" + stickerId + "_thumb.png";
					}
				} else {
					thumbPath = "file:///android_asset/" + sticker.getResThumb();
				}					
				loadThumb(thumbPath);
			} else {
                // These visibilities are set again by the status block below, so they only matter
                // until then.
                progressLayout.setVisibility(View.INVISIBLE);
                cloudView.setVisibility(View.INVISIBLE);
			}
			
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Tapping the sticker that is already selected does nothing.
					if (dataManager.selectedResId == sticker.getResId()) {
						return;
					}
					if (newView.getVisibility() == View.VISIBLE) {
						newView.setVisibility(View.GONE);
						// Records in StickerPrefs that the new badge was seen, so shouldShow keeps
						// it hidden on later binds.
						stickerPrefs.markShown("sticker_new_icon_", sticker.getResId());
					}
					
					Integer stickerId = sticker.getResId();
					String stickerStatus = dataManager.getStickerStatus(stickerId);
					// An unknown status is stored as "0", so the tap is handled as a first
					// download.
					if (stickerStatus == null) {
						dataManager.putStickerStatus(stickerId, "0");
						stickerStatus = "0";
					}
					
					// Personal recommendation
					SpecialSticker recommendSticker = dataManager.getSpecialSticker("recommend");
					// A recommendation with no message, or a disabled one, is dropped by storing
					// null under its key, so later getSpecialSticker calls return null.
					if (recommendSticker != null && ((recommendSticker.getStickerMessage() == null) 
							|| (recommendSticker.getStickerMessage() != null && !recommendSticker.getStickerMessage().isEnable()))) {
						dataManager.putSpecialSticker(null, "recommend");
						pressedView.setVisibility(View.GONE);
						pressedView.clearAnimation();
					}
					
					pressedView.setVisibility(View.GONE);
					pressedView.clearAnimation();

					// Statuses "0" and "3" start a download, "2" selects the sticker, and "1", a
					// download already running, is ignored.
					if (stickerStatus.equals("0") || stickerStatus.equals("3")) {
						if (!NetworkUtils.isNetworkAvailable(mContext)) {
							ToastUtil.showToast(mContext, R.string.common_network_error);
							return;
						}
						// Below this free-space threshold the download is not started and the
						// low-storage dialog is shown instead.
						if ( BZFileUtil.getDataDirLeftSpace() < 10 ){
							if ( lowStorageDialog == null ){
								lowStorageDialog = new LowStorageDialog(mContext);
							}
							
							if ( ! lowStorageDialog.isShowing() ){
								lowStorageDialog.show();
							}
							
							return;
						}
						// show sticker progress
						cloudView.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						if (listener != null) {
							listener.onStickerDownload(sticker);
						}
					} else if (stickerStatus.equals("2")) {
						// Hides the previous cell's highlight before this holder takes over, so
						// only one cell looks selected.
						if (lastSelectedHolder != null) {
							lastSelectedHolder.pressedView.setVisibility(View.GONE);
						}
						lastSelectedHolder = StickerViewHolder.this;
						dataManager.selectedResId = sticker.getResId();
						cloudView.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
						pressedView.setVisibility(View.VISIBLE);
						pressedView.clearAnimation();
						if (listener != null) {
							listener.onStickerSelected(sticker, selectedPosition);
						}
					}
				}
			});
			
			// status "0": not downloaded, "1": downloading, "2": downloaded, "3": download failed
			String status = dataManager.getStickerStatus(sticker.getResId());
			// A missing status is drawn the same as "0", with the download cloud icon.
			if (status == null || status.equals("0")) {
				progressLayout.setVisibility(View.INVISIBLE);
				cloudView.setVisibility(View.VISIBLE);
				cloudView.setImageResource(R.drawable.icon_sticker_download);
			} else if (!TextUtils.isEmpty(status) && status.equals("3")) {
				progressLayout.setVisibility(View.INVISIBLE);
				cloudView.setVisibility(View.VISIBLE);
				cloudView.setImageResource(R.drawable.download_failed);
			} else if (!TextUtils.isEmpty(status) && status.equals("1")) {
				progressLayout.setVisibility(View.VISIBLE);
				cloudView.setVisibility(View.GONE);
			} else  {
				progressLayout.setVisibility(View.INVISIBLE);
				cloudView.setVisibility(View.INVISIBLE);
			}

			// Binding the selected sticker also re-points DownloadManager's current sticker and
			// makes this the holder that the next selection will un-highlight.
			if (dataManager.selectedResId == sticker.getResId()) {
				DownloadManager.getInstance().setCurrentSticker(sticker);
				pressedView.setVisibility(View.VISIBLE);
				pressedView.clearAnimation();
				lastSelectedHolder = this;
			} else {
				pressedView.setVisibility(View.GONE);
			}
			
			// Personal recommendation
			SpecialSticker recommendSticker = dataManager.getSpecialSticker("recommend");
			// Runs after the selection step, so a recommended sticker shows the animated highlight
			// even when it is not selected.
			if (recommendSticker != null 
					&& recommendSticker.isRecommendSticker(sticker.getResId())
					&& recommendSticker.isRecommendScene(getSelectedPosition()) 
					&& recommendSticker.isEnable()) {
				pressedView.setVisibility(View.VISIBLE);
				pressedView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.recommend_sticker_alpha));
			}
			
			if (dataManager.selectedResId == -1) {
				lastSelectedHolder = null;
			}
			// The lock badge shows only when the sticker needs a lock and its id, as a string, is
			// in unlockedStickers.
			if ((sticker.isNeedLockSticker() && dataManager.unlockedStickers.contains(sticker.getResId() + ""))) {
				lockView.setVisibility(View.VISIBLE);
			} else {
				lockView.setVisibility(View.GONE);
			}
			
			// The new badge needs both a positive isNew value and StickerPrefs saying it has not
			// been marked shown yet.
			if (sticker.getIsNew() > 0) {
				if (stickerPrefs.shouldShow("sticker_new_icon_", sticker.getResId())) {
					newView.setVisibility(View.VISIBLE);
				} else {
					newView.setVisibility(View.GONE);
				}
			} else {
				newView.setVisibility(View.GONE);
			}
			if (sticker.getBgmType() == 1 || dataManager.bgmStickers.contains(sticker.getResId() + "")) {
				bgmView.setVisibility(View.VISIBLE);
			} else {
				bgmView.setVisibility(View.GONE);
			}
			
			if (sticker.getMagicType() == 1) {
			    soundMagicView.setVisibility(View.VISIBLE);
			} else {
			    soundMagicView.setVisibility(View.GONE);
			}
		}

		/**
		 * Uses HIGH priority only when the adapter's selectedPosition equals the manager's
		 * highPriorityIndex, 150 by default, and LOW otherwise, with default_big as the
		 * placeholder while loading.
		 */
		protected <Res> void loadThumb(Res res) {
			ImageLoader2.with(mContext)
			.load(res)
			.apply(new RequestOptions()
			.placeholder(R.drawable.default_big)
			.priority(dataManager.highPriorityIndex == selectedPosition 
			? Priority.HIGH : Priority.LOW)
			.centerCrop()).into(thumbView);
		}
	}
	
	/**
	 * Empty padding cell; it binds nothing.
	 */
	static class FooterViewHolder extends BaseViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}
		
		@Override
		public void bindView(int position) {
			
		}
		
		public void bindSticker(int position, final Sticker sticker, int viewType) {
		}
		
		@Override
		public void bindData(int position, Object data, int viewType) {
		    Sticker sticker = (Sticker)data;
			bindSticker(position, sticker, viewType);
		}
	}
	
	/**
	 * Callbacks from cell taps; onStickerSelected and onOneKeyClick get the adapter's
	 * selectedPosition, not the tapped cell's index.
	 */
	public interface StickerActionListener {
		public void onStickerSelected(Sticker sticker, int position);

		public void onStickerDownload(Sticker sticker);

		public void onOneKeyClick(int position);
		
		public void onAshcanClick();
	}
}
