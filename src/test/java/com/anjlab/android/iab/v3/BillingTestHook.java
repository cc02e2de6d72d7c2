package com.anjlab.android.iab.v3;

/** Test-side access to the billing stand-in's package-visible hooks. */
public final class BillingTestHook {
    public static void setPurchased(String productId, boolean purchased) {
        BillingProcessor.setPurchased(productId, purchased);
    }

    public static void setListing(String productId, String priceText) {
        BillingProcessor.setListing(productId, priceText);
    }
}
