/*
 * Hosts the top banner carousel: a full-size ViewPager with a row of up to three indicator dots
 * drawn over it. The selected dot, analytics and a linked gradient view all follow the current
 * page. setOpenSocialSwitch must be called first, because it creates the TopBannerManager that
 * setCallBack and updateGradient read. showNext rotates pages automatically by advancing
 * currentPosition and moving the pager, while suppressing that page's show event.
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.CategoryTracker;
import com.melnetor.homepage.HomePageCallback;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.cydelor.common.utils.DimenUtil;

/**
 * 顶部ViewPager容器
 */
public class TopBannerLayout extends RelativeLayout {

    public TopBannerManager bannerManager;
    /**
     * Index of the page whose color the gradient fades from. It is set on each page selection and
     * advanced by showNext, wrapping at the banner count.
     */
    public int currentPosition = 0;
    private ViewPager viewPager;
    private LinearGradientView gradientView;
    /**
     * Dot views are looked up by these ids in the inflated dot row, so the indicator has exactly
     * three slots.
     */
    private int dotIds[] = new int[] {R.id.banner_tag_dot_1, R.id.banner_tag_dot_2, R.id.banner_tag_dot_3};
    private ImageView dotViews[] = new ImageView[dotIds.length];
    private HomePageCallback callBack;
    /**
     * Set by showNext just before it moves the pager, so the resulting onPageSelected updates the
     * dots but logs no show event. That call then clears the flag.
     */
    private boolean skipNextSelect = false;

    public TopBannerLayout(Context context) {
        this(context, null);
    }

    public TopBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.id_home_page_view_pager);
        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(viewPager, vpParams);

        View bannerDotRoot = inflate(context, R.layout.top_banner_dot_ll, null);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dot row is pinned to the top edge and pushed 50dp down. It is drawn over the pager
        // because it is added after it.
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.id_home_page_view_pager);
        dotParams.topMargin = DimenUtil.dp2px(getContext(), 50.0f);

        addView(bannerDotRoot, dotParams);

        //initialize banner dot views
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = bannerDotRoot.findViewById(dotIds[i]);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //select one dot and unselect others
                resetDots();
                dotViews[position].setImageResource(R.drawable.banner_dot_pressed);
                currentPosition = position;
                MainActivity.isBannerScrolling = false;
                if (skipNextSelect) {
                    skipNextSelect = false;
                    return;
                }
                CategoryTracker.onEvent(context, "home_bk_activity_ex_show",
                        "banner_mode", "top_" + position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager's first layout also reports a scroll, with no offset: that is no drag.
                if (positionOffsetPixels != 0)
                    MainActivity.isBannerScrolling = true;
                updateGradient(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling to idle ends a drag even when no new page gets selected, such as a
                // swipe released back onto the same page.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    MainActivity.isBannerScrolling = false;
            }
        });
    }

    public void setOpenSocialSwitch(boolean open_social_switch) {
        bannerManager = new TopBannerManager(viewPager, open_social_switch, new TopBannerManager.OnBannerCountListener() {
            @Override
            public void onCountChanged(int count) {
                //hide/show dot views based on the count of banners
                for (int i = 0; i < dotViews.length; i++) {
                    dotViews[i].setVisibility(View.VISIBLE);
                }

                // A single banner, such as the default one, shows no indicator at all.
                if (count == 1) {
                    //hide dot views when only one banner available
                    for (int i = 0; i < dotViews.length; i++) {
                        dotViews[i].setVisibility(View.GONE);
                    }
                    return;
                }

                //set first dot view selected
                dotViews[0].setImageResource(R.drawable.banner_dot_pressed);

                // Trailing dots beyond the count are hidden from the end. With two banners, 3 - 2
                // = 1 pass hides only the third dot.
                if (count < dotViews.length) {
                    for (int i = 0; i < dotViews.length - count; i++) {
                        dotViews[dotViews.length - i - 1].setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void resetDots() {
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i].setImageResource(R.drawable.banner_dot_normal);
        }
    }

    /**
     * Update content changed by scroll ViewPager banner .
     */
    public void updateGradient(int position, float offset) {
        if (currentPosition >= bannerManager.getBanners().size()) return;

        String startColor = bannerManager.getBanners().get(currentPosition).getColor();
        // ViewPager reports the leftmost visible page, so equal positions mean a drag toward the
        // next page. At offset 0.3 the current color shows at alpha 0.4; at 0.8 the next color
        // shows at (0.8 - 0.5) * 2 = 0.6.
        if (currentPosition == position) {
            String endColor = null;
            if (position + 1 < bannerManager.getBanners().size()) {
                endColor = bannerManager.getBanners().get(position + 1).getColor();
                if (offset <= 0.5) {
                    setGradientColor(startColor, 1 - offset * 2);
                } else {
                    setGradientColor(endColor, (offset - 0.5f) * 2);
                }
            } else if (position == bannerManager.getBanners().size() - 1) {
                setGradientColor(bannerManager.getBanners().get(position).getColor(), 1);
            }
        } else {
            // A lower position means a drag back toward the previous page, where offset falls from
            // 1. At 0.8 the current color shows at alpha 0.6, and at 0.2 the previous page's color
            // shows at 0.6.
            String endColor = bannerManager.getBanners().get(position).getColor();
            if (offset >= 0.5) {
                setGradientColor(startColor, (offset - 0.5f) * 2);
            } else {
                setGradientColor(endColor, 1 - offset * 2);
            }
        }
    }

    /**
     * Set the gradient view whose color follows the banner.
     * @param view gradient view
     */
    public void setLinearGradientView(LinearGradientView view) {
        gradientView = view;
    }

    private void setGradientColor(String color, float alpha) {
        if (gradientView == null) {
            return;
        }
        // Null or empty colors fall back to the default background resource. The alpha set below
        // fades the gradient out and back in across a swipe.
        if (color == null || "".equals(color)) {
            gradientView.setStartColor(getResources().getColor(R.color.color_home_page_ad_default_bg));
        } else {
            gradientView.setStartColor(Color.parseColor(color));
        }
        gradientView.setAlpha(alpha);
    }

    public HomePageCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(HomePageCallback callBack) {
        this.callBack = callBack;
        bannerManager.setCallback(this.callBack);
    }

    public void showNext() {
        advanceIndex();
        if (viewPager != null) {
            // The flag is set only when the pager really moves. With one banner the index wraps to
            // itself, and no onPageSelected would clear the flag.
            if (viewPager.getCurrentItem() != currentPosition) {
                skipNextSelect = true;
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    public String getTopBannerPositionEventStr() {

        if (bannerManager != null && bannerManager.getBanners().size() > 0) {
            if (bannerManager.getBanners().size() > 1) {
                return "top_" + String.valueOf(currentPosition);
            } else {
                String type = bannerManager.getBanners().get(0).getImgUrl();
                // A single banner whose image is the default-banner marker is reported as
                // top_default; any other single banner is reported as top_0.
                if (!TextUtils.isEmpty(type) && type.equals("local/drawnable/home_banner_top_default_bg")) {
                    return "top_default";
                }
                if (!TextUtils.isEmpty(type) && type.equals("local/drawnable/home_banner_top_default_bg")) {
                    return "vip_top_default";
                }
                return "top_0";
            }

        }
        return "";
    }

    public void advanceIndex() {

        if (bannerManager == null || bannerManager.getBanners().size() == 0) {
            return;

        }
        // Wraps to the first banner: with three banners, 2 becomes (2 + 1) % 3 = 0. The size check
        // above keeps the modulus from being zero.
        currentPosition = (currentPosition + 1) % bannerManager.getBanners().size();
    }
}
