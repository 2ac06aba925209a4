/*
 * Builds the top banner list from JSON stored in private SharedPreferences, drops entries whose
 * feature is excluded, and falls back to a single default entry. The result is bound to the given
 * ViewPager through a TopBannerPagerAdapter. The constructor loads at once, so the count listener
 * fires during construction, and loadBanners can be called again to push a fresh copy to the
 * adapter. As the adapter's click callback, this class forwards each click to the callback set by
 * setCallback.
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.melnetor.analytics.CategoryTracker;
import com.melnetor.homepage.HomePageCallback;
import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class TopBannerManager implements HomePageCallback {

    public AppConfig vipManager = AppConfig.getInstance();
    /**
     * Live list returned by getBanners and read by index by the layout. buildBannerList clears and
     * refills it in place.
     */
    private List<HomePageItem> bannerItems = new ArrayList<>();

    private List<HomePageItem> allItems = new ArrayList<>();
    private boolean isDefaultBanner = false;
    private ViewPager viewPager;
    private Context context;
    private OnBannerCountListener listener;
    private boolean isHomePageMode = false;
    private HomePageCallback forwardCallback;

    public TopBannerManager(ViewPager viewPager, boolean is_home_page_mode, OnBannerCountListener listener) {
        this.viewPager = viewPager;
        this.context = viewPager.getContext();
        this.isHomePageMode = is_home_page_mode;
        this.listener = listener;
        loadBanners();
    }

    public void setCallback(HomePageCallback callback) {
        this.forwardCallback = callback;
    }

    /**
     * Load banners from SharedPreferences and bind them to the ViewPager.
     */
    public void loadBanners() {
        buildBannerList();
        bindAdapter();
    }

    private void buildBannerList() {
        bannerItems.clear();
        // A missing or empty stored value yields null and leaves the list empty, which selects the
        // default entry below.
        List<HomePageItem> oldDatas = loadFromPreferences(context);
        if (oldDatas != null) {
            for (int i = 0; i < oldDatas.size(); i++) {
                HomePageItem item = oldDatas.get(i);
                // Both filters pass items with a null or empty feature.
                if (isValidActivity(item.getFeature()) && isItemVisible(item.getFeature())) {
                    bannerItems.add(item);
                }
            }
        }
        isDefaultBanner =false;
        if (bannerItems.size() == 0) { // 当没有广告需要处理时插入默认banners
            HomePageItem default_item = new HomePageItem();
            // The default entry gets a color only when the VIP state is available. Otherwise its
            // color stays null and the layout uses the default background color.
            if(vipManager.isAvailable()){
                default_item.setAdType(false);
                default_item.setImgUrl(TopBannerImgUrl);
                default_item.setColor("#fdeeee");
            }else{
                default_item.setAdType(false);
                default_item.setImgUrl(TopBannerImgUrl);
            }
            bannerItems.add(default_item);
            isDefaultBanner =true;
        }
    }

    private void bindAdapter() {
        // The adapter is created once. Later loads replace its copied items, which makes it
        // rebuild every page.
        if (viewPager.getAdapter() == null) {
            TopBannerPagerAdapter adapter = new TopBannerPagerAdapter(bannerItems, viewPager.getContext());
            adapter.setItemClickCallback(this);
            viewPager.setAdapter(adapter);
        } else {
            ((TopBannerPagerAdapter) viewPager.getAdapter()).updateItems(bannerItems);
        }
        // The default banner logs its show event as top_0 here at load.
        if(isDefaultBanner){
            if(bannerItems.size()==1){
                CategoryTracker.onEvent(context, "home_bk_activity_ex_show",
                        "banner_mode", "top_0");
            }
        }

        // The count is never zero here, since an empty list always gets the default entry.
        if (listener != null) {
            listener.onCountChanged(bannerItems.size());
        }
    }

    /**
     * item visibility filter
     * @return false for the subscribe activity when the vip state is available
     */
    private boolean isItemVisible(String feature) {
        if (isSubscribeActivity(feature) && vipManager.isAvailable())
            return false;
        return true;
    }


    /**
     * filter items by activity class name
     * @return false when the feature names the excluded activity
     */
    private boolean isValidActivity(String feature) {
        // With the flag set, only the exact class name is excluded. With it clear, any feature
        // starting with router@ is excluded.
        String main_activity_class = null;
        if (isHomePageMode)
            main_activity_class = "com.melnetor.beautycontest.HomePageActivity";
        else {
            main_activity_class = "router@";
            return !(!TextUtils.isEmpty(feature) && feature.startsWith(main_activity_class));
        }
        return !(!TextUtils.isEmpty(feature) && feature.equals(main_activity_class));
    }

    private boolean isSubscribeActivity(String feature) {
        String subscribe_activity_name = "com.melnetor.selfie.subscribe.SubscribeActivity";
        return !TextUtils.isEmpty(feature) && feature.equals(subscribe_activity_name);
    }

    public List<HomePageItem> getBanners() {
        return bannerItems;
    }

    public List<HomePageItem> loadFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String cache = preferences.getString(KEY_TOP_BANNER_LIST, "");
        if (TextUtils.isEmpty(cache)) return null;
        return JsonUtils.parseList(cache, HomePageItem.class);
    }

    public interface OnBannerCountListener {
        public void onCountChanged(int count);
    }

    private static final String SP_NAME = "sp_name_banner";
    private static final String KEY_TOP_BANNER_LIST = "sp_key_top_banner_list";
    private static  String TopBannerImgUrl = "local/drawnable/home_banner_top_default_bg";

    @Override
    public void onItemClick(String feature, String trackingSection) {
        if (forwardCallback != null) {
            // Clicks arriving before setCallback are dropped.
            forwardCallback.onItemClick(feature, trackingSection);
        }
    }
}
