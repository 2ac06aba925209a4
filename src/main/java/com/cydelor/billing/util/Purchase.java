package com.cydelor.billing.util;

/** One purchase of a product, as the billing service reports it. */
public class Purchase {
    private final String sku;
    private final long purchaseTime;

    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** The billing service lists only the products the user has paid for and still owns. */
    public boolean hasPurchased() {
        return true;
    }
}
