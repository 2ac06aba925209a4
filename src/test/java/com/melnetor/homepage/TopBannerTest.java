/*
 * Robolectric tests of the home's top banner pager. It is fed from a JSON list that `saveBanners`
 * writes to shared preferences before `MainActivity` is built. `logged` searches the "StatApi" log
 * for a substring. `currentPage` finds the page lined up with the pager's scroll, `settle` drives
 * a running scroll to its end, and `dotImage` gives the resource a dot's drawable came from. The
 * tests cover auto-advance, the pause while dragging, dots, gradient colour and click logging, and
 * a reload when the home gets a result back.
 */
package com.melnetor.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.homepage.topbanner.TopBannerLayout;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class TopBannerTest {

    /**
     * `commit` stores the list synchronously, so an activity built right after reads it.
     */
    public static void saveBanners(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE)
                .edit().putString("sp_key_top_banner_list", json).commit();
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatApi")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the page in view has its left edge at scrollX. With a
            // 1080 px pager showing item 1, that is the page at left 1080. Mid-scroll no page
            // matches and the method throws.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** Runs the pager's scroll to its end, as drawn frames would. */
    static void settle(ViewPager pager) {
        // 60 steps of 16 ms, about one second of frames. Each step advances the main looper clock
        // and then lets the scroller move the pager.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
    }

    static int dotImage(View banner, int id) {
        return shadowOf(((ImageView) banner.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedBannersMoveOnWithTheirDotsAndColourAndOpenTheirLinks() {
        // Three banners, the first two with red and blue colours; the third, with no colour, is
        // the one left out.
        saveBanners("[{\"feature\":\"https://example.com/a\",\"imgUrl\":\"banners/a.png\",\"color\":\"#ff0000\"},"
                + "{\"feature\":\"router@shop\",\"imgUrl\":\"banners/b.png\",\"color\":\"#0000ff\"},"
                + "{\"feature\":\"com.melnetor.beautycontest.HomePageActivity\",\"imgUrl\":\"banners/c.png\"}]");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopBannerLayout banner = home.findViewById(R.id.home_top_banner);
        ViewPager pager = banner.findViewById(R.id.id_home_page_view_pager);
        // the social home page banner is left out; two banners, two dots
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.banner_tag_dot_2).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.banner_tag_dot_3).getVisibility());

        // a step every 3 s from the start, none while the user drags the banner
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // The scroll must end before `currentPage` is used, because it needs an exact edge match.
        settle(pager);
        // A static flag, so it is set back to false so later code and tests in the same JVM see
        // the banner as idle again.
        MainActivity.isBannerScrolling = true;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        MainActivity.isBannerScrolling = false;
        // Item 1 is showing, so dot 2 is pressed and dot 1 is normal.
        assertEquals(R.drawable.banner_dot_pressed, dotImage(banner, R.id.banner_tag_dot_2));
        assertEquals(R.drawable.banner_dot_normal, dotImage(banner, R.id.banner_tag_dot_1));

        LinearGradientView gradient = home.findViewById(R.id.home_gradient_view);
        Bitmap bitmap = Bitmap.createBitmap(gradient.getWidth(), gradient.getHeight(), Bitmap.Config.ARGB_8888);
        gradient.draw(new Canvas(bitmap));
        // The top-centre pixel takes the second banner's "#0000ff". Masking with 0xFFFFFF compares
        // only RGB, so alpha is ignored.
        assertEquals(Color.BLUE & 0xFFFFFF, bitmap.getPixel(gradient.getWidth() / 2, 0) & 0xFFFFFF);

        // Tapping item 1 logs both its mode, top_1, and its link.
        currentPage(pager).performClick();
        assertTrue(logged("home_bk_enter_activity_ex_click {banner_mode=top_1}"));
        assertTrue(logged("home_bk_enter_activity_ex_click {link=router@shop}"));
    }

    @Test
    public void defaultBannerOpensTheSubscriptionAndComingBackReadsTheBannersAgain() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopBannerLayout banner = home.findViewById(R.id.home_top_banner);
        ViewPager pager = banner.findViewById(R.id.id_home_page_view_pager);
        // With no saved list a single default page shows, and its dots are hidden.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, banner.findViewById(R.id.banner_tag_dot_1).getVisibility());

        currentPage(pager).performClick();
        Intent subscribe = shadowOf(home).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals("home_banner", subscribe.getStringExtra("source"));
        assertTrue(logged("home_bk_enter_activity_ex_click {banner_mode=top_default}"));

        // back from the gallery (request 41) with new banners saved meanwhile
        home.findViewById(R.id.btn_home_edit).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The list is saved after the edit screen is started but before its result arrives. The
        // result then makes the home read the banners again: two pages, dots shown.
        saveBanners("[{\"feature\":\"https://example.com/a\",\"imgUrl\":\"banners/a.png\"},"
                + "{\"feature\":\"https://example.com/b\",\"imgUrl\":\"banners/b.png\"}]");
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.banner_tag_dot_1).getVisibility());
    }
}
