/*
 * Checks how the settings screen and SubscribeActivity reflect the purchases known to the billing
 * helper. Purchases are seeded into IabHelper statically before the settings screen opens, because
 * the screen reads them while it is being built. tearDown clears them so one test's purchase
 * cannot show up in the next. The AppConfig reset is borrowed from SettingActivityTest.
 */
package com.melnetor.selfie.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Purchase;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.SettingActivity;
import com.melnetor.selfie.setting.SettingActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void setUp() throws Exception {
        SettingActivityTest.freshAppConfig();
    }

    @After
    public void tearDown() {
        IabHelper.clearPurchases();
    }

    /**
     * Returns epoch millis at noon local time for a date given with a 1-based month; Calendar
     * months start at 0, so date(2025, 1, 31) sets month 0. Noon keeps the instant away from
     * midnight, where a time-zone shift could change the day.
     */
    static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void unpaidUserSeesTheOfferAndStaysUnpaid() {
        SettingActivity settings = SettingActivityTest.openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_not_pay_for_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        // The flag reads false even though the default passed is true, so the screen stored false
        // explicitly.
        assertFalse(AppConfig.getInstance().getBooleanOrDefault("sp_key_vip_ads", true));
        assertFalse(AppConfig.getInstance().isAvailable());

        settings.findViewById(R.id.rl_pay_for_ad).performClick();
        Intent offer = shadowOf(settings).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("setting", offer.getStringExtra("from"));
        assertEquals("setting", offer.getStringExtra("source"));

        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, offer).setup().get();
        // Plan buttons are found by a tag equal to their product ID.
        subscribe.getWindow().getDecorView().findViewWithTag("vip_month_12").performClick();
        // No billing service runs under Robolectric, so the purchase attempt fails. The screen
        // shows the helper's failure text as a toast and stays open instead of finishing.
        assertEquals("no store on this machine (response: 3:Billing unavailable)", ShadowToast.getTextOfLatestToast());
        assertFalse(subscribe.isFinishing());
        assertFalse(AppConfig.getInstance().isAvailable());
        // The route name "subsribeact" resolves to SubscribeActivity.
        assertEquals(SubscribeActivity.class.getName(), Router.getInstance().build("subsribeact")
                .getIntent(subscribe).getComponent().getClassName());
    }

    @Test
    public void paidSubscriberSeesTheVipCard() {
        IabHelper.addPurchase(new Purchase("vip_month_12", date(2025, 1, 31)));
        SettingActivity settings = SettingActivityTest.openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_not_pay_for_ad).getVisibility());
        // The expiry date is the purchase date plus one year, in yyyy-MM-dd form: a 2025-01-31
        // purchase of this product shows 2026-01-31.
        assertEquals("2026-01-31", ((TextView) settings.findViewById(R.id.tv_expriation_date)).getText().toString());
        // Passing false as the default shows the flag was actually stored as true.
        assertTrue(AppConfig.getInstance().getBooleanOrDefault("sp_key_vip_ads", false));
        assertTrue(AppConfig.getInstance().isAvailable());

        settings.findViewById(R.id.rl_pay_for_ad).performClick();
        assertEquals(settings.getString(R.string.setting_pay_for_ad_payed_toast), ShadowToast.getTextOfLatestToast());
        // A paid user only gets a toast; no offer screen is started.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void lifetimePurchaseShowsLifetime() {
        IabHelper.addPurchase(new Purchase("1000d", date(2025, 3, 1)));
        SettingActivity settings = SettingActivityTest.openSettings();
        // For this product ID, the lifetime text replaces a date.
        assertEquals(settings.getString(R.string.vip_card_text5),
                ((TextView) settings.findViewById(R.id.tv_expriation_date)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
    }
}
