package com.melnetor.util;

import android.content.Context;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterRepository;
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

    /** A share that unlocks a kind of resource (2: the locked filters) unlocks each of them. */
    public static void updateUnlock(Context context, int type) {
        if (type != 2) {
            return;
        }
        for (Filter filter : FilterRepository.getFilters()) {
            if (filter.getType() == 1) {
                UnlockChecker.unlock(context, filter.getEnglishName());
            }
        }
    }
}
