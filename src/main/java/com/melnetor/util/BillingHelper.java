package com.melnetor.util;

import android.content.Context;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.melnetor.selfie.AppConfig;

/** The app's side of the billing service: what the user owns, recorded in AppConfig. */
public class BillingHelper {

    public static Inventory getInventory(Context context) {
        Inventory inventory = IabHelper.queryInventory(context);
        for (Purchase purchase : inventory.getAllPurchases()) {
            AppConfig.getInstance().recordPurchase(purchase);
        }
        return inventory;
    }
}
