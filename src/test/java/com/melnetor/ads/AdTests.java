package com.melnetor.ads;

import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.cydelor.ad.AdSdk;
import com.melnetor.selfie.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * The ad classes keep their state in statics, which live on from one test to the next: each test
 * starts from an empty state, with AppConfig on this test's application.
 */
public class AdTests {

    public static void reset() throws Exception {
        field(AppConfig.class, "instance").set(null, null);
        AppConfig.getInstance().context = RuntimeEnvironment.getApplication();
        ((SparseArray<?>) field(AdManager.class, "slots").get(null)).clear();
        ((ArrayMap<?, ?>) field(AdManager2.class, "adsBySlot").get(null)).clear();
        ((SparseArray<?>) field(AdManager2.class, "statusBySlot").get(null)).clear();
        ((Collection<?>) field(AdSdk.class, "failingSlots").get(null)).clear();
        ((Collection<?>) field(AdSdk.class, "failedSlots").get(AdSdk.getInstance())).clear();
        // A home screen started by an earlier test switched the SDK to its owner's paid state.
        AdSdk.getInstance().setEnabled(true);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
