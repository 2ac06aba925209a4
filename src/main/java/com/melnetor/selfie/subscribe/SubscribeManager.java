/*
 * A single shared instance answers whether any purchase in the billing inventory counts as bought.
 */
package com.melnetor.selfie.subscribe;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Purchase;
import com.melnetor.selfie.AppConfig;

/** Whether the user is a paying subscriber, as the billing service answers. */
public class SubscribeManager {
    private static final SubscribeManager instance = new SubscribeManager();

    public static SubscribeManager getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        // The inventory is queried afresh on each call; the first purchased entry returns true,
        // and an empty inventory gives false.
        for (Purchase purchase : IabHelper.queryInventory(AppConfig.getInstance().context).getAllPurchases()) {
            if (purchase.hasPurchased()) {
                return true;
            }
        }
        return false;
    }
}
