package com.anjlab.android.iab.v3;

// Stand-in for the in-app billing library's SkuDetails (a product's store listing). Only the
// price text is read by the app.

public class SkuDetails {
    /** The price as display text. */
    public final String h;

    SkuDetails(String priceText) {
        h = priceText;
    }
}
