/*
 * Supplies one page per banner item to the ViewPager. Each page shows a placeholder, then either
 * the bundled default image for the marker URL or an image loaded asynchronously from a server
 * address. Clicking a page logs an analytics event and passes the item's feature to the click
 * callback. updateItems swaps in a new copy of the list, and POSITION_NONE makes the pager rebuild
 * every page afterward.
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.analytics.CategoryTracker;
import com.melnetor.homepage.HomePageCallback;
import com.melnetor.selfie.R;
import com.melnetor.util.ImageLoader;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 顶部图片切换适配器.
 */
public class TopBannerPagerAdapter extends PagerAdapter {
    /**
     * The adapter keeps its own copy, so later changes to the caller's list show only after
     * updateItems.
     */
    private List<HomePageItem> items = new ArrayList<>();
    private HomePageCallback itemClickCallback;
    private Context context;

    public TopBannerPagerAdapter(List<HomePageItem> items, Context context) {
        this.items.addAll(items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison
        // suffices.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 返回POSITION_NONE，数据发生改变的时候会刷新Banner
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final HomePageItem item = items.get(position);
        View root = LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_home_page_view_page_normal, null, false);
        final ImageView imageView = root.findViewById(R.id.iv_home_page_view_pager_item_normal);
        // The placeholder stays until a local drawable or a loaded bitmap replaces it. An empty
        // URL keeps it for good.
        imageView.setImageResource(R.drawable.shape_round_rect_gradient_two);
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            if (item.getImgUrl().equals(TopBannerPagerAdapter.TopBannerImgUrl)){
                int resId = com.melnetor.common.R.drawable.home_banner_top_default_bg;
                imageView.setImageResource(resId);
            } else if (item.getImgUrl().equals(TopBannerPagerAdapter.VipTopBannerImgUrl)){
                int resId = com.melnetor.common.R.drawable.home_banner_top_default_bg;
                imageView.setImageResource(resId);
            }else {
                // BitmapServerUtil builds the address that is actually loaded from the stored
                // image URL.
                String finalUrl = BitmapServerUtil.getServerUrl(item.getImgUrl(), context);
                imageView.setImageResource(R.drawable.shape_round_rect_gradient_two);

                new ImageLoader().loadImage(context, finalUrl, new ImageLoader.OnLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String url) {
                        // A null bitmap from a failed load leaves the placeholder in place.
                        if (bitmap != null) imageView.setImageBitmap(bitmap);
                    }
                });
            }

        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label defaults to top_ plus the page index, and the marker URLs replace it
                // with a default label.
                String selectStr =  "top_" + position;
                // Pages without an image URL neither log a click nor forward it.
                if (item == null || TextUtils.isEmpty(item.getImgUrl())) return;
                if (item.getImgUrl().equals(TopBannerPagerAdapter.TopBannerImgUrl)){
                    selectStr =  "top_default";
                } else  if (item.getImgUrl().equals(TopBannerPagerAdapter.VipTopBannerImgUrl)){
                    selectStr = "vip_top_default";
                }
                CategoryTracker.onEvent(context, "home_bk_enter_activity_ex_click",
                        "banner_mode", selectStr);
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(item.getFeature(), "top_banner");
                }
            }
        });
        container.addView(root);
        return root;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setItemClickCallback(HomePageCallback callback) {
        this.itemClickCallback = callback;
    }

    public void updateItems(List<HomePageItem> datas) {
        // A null list is ignored and the current pages stay.
        if (datas != null) {
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Marker URL that must equal the manager's default entry URL for the bundled drawable to be
     * shown.
     */
    private static String TopBannerImgUrl = "local/drawnable/home_banner_top_default_bg";
    private static String VipTopBannerImgUrl = "local/drawnable/home_banner_top_default_bg";
}
