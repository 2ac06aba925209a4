package com.cydelor.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's in-app billing service (Google Play billing, as reached through
 * the billing library's IabHelper). It answers as the store does for a user who has paid for
 * nothing: the inventory lists no purchase and every purchase flow ends unpaid, as billing is
 * unavailable here. Only a test's own call to addPurchase records a purchase, as a paid checkout
 * at the store would.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] RESPONSE_DESCRIPTIONS = {"0:OK", "1:User canceled",
            "2:Service unavailable", "3:Billing unavailable", "4:Item unavailable",
            "5:Developer error", "6:Error", "7:Item already owned", "8:Item not owned"};

    private static final List<Purchase> purchases = new ArrayList<>();

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown error";
    }

    /** The user's paid purchases that the store still lists. */
    public static Inventory queryInventory(Context context) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : purchases) {
            inventory.addPurchase(purchase);
        }
        return inventory;
    }

    public static IabResult launchPurchaseFlow(Activity activity, String sku) {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no store on this machine");
    }

    /** For tests only: the store records a paid purchase. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: the store forgets every purchase. */
    public static void clearPurchases() {
        purchases.clear();
    }
}
