package com.melnetor.ads;

import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.cydelor.ad.AdSdk;
import com.melnetor.selfie.setting.SettingActivityTest;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

/**
 * The ad classes keep their state in statics, which live on from one test to the next: each test
 * starts from an empty state, with AppConfig on this test's application.
 */
public class AdTests {

    public static void reset() throws Exception {
        SettingActivityTest.freshAppConfig();
        ((SparseArray<?>) ReflectionHelpers.getStaticField(AdManager.class, "slots")).clear();
        ((ArrayMap<?, ?>) ReflectionHelpers.getStaticField(AdRequestManager.class, "adsBySlot")).clear();
        ((SparseArray<?>) ReflectionHelpers.getStaticField(AdRequestManager.class, "statusBySlot")).clear();
        ((Collection<?>) ReflectionHelpers.getStaticField(AdSdk.class, "failingSlots")).clear();
        ((Collection<?>) ReflectionHelpers.getField(AdSdk.getInstance(), "failedSlots")).clear();
        // A home screen started by an earlier test switched the SDK to its owner's paid state.
        AdSdk.getInstance().setEnabled(true);
    }
}
