package com.anjlab.android.iab.v3;

// Stand-in for the in-app billing library's BillingProcessor (the Play billing service is not
// here). It reports itself initialized, answers unpaid for every product, has no listing for any
// product, and reports a billing error for every purchase attempt. Only a test may mark a product
// bought or give it a listing, through the package-visible test hooks below.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingProcessor {

    /** Play billing's "billing unavailable" response code. */
    private static final int BILLING_UNAVAILABLE = 3;

    // Test-only state: empty unless a test sets it.
    private static final Set<String> purchasedProducts = new HashSet<>();
    private static final Map<String, SkuDetails> listings = new HashMap<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        /** The processor is initialized: listings may be read. */
        void b();

        void onBillingError(int errorCode, Throwable error);

        /** Purchase history restored. */
        void c();
    }

    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        handler = billingHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.b();
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase flow is ever started, so no result belongs to this processor.
        return false;
    }

    /** Releases the processor; the handler hears nothing more. */
    public void c() {
        handler = null;
    }

    /** Purchase attempt: there is no billing service, so the handler gets a billing error. */
    public void a(Activity activity, String productId) {
        if (handler != null) {
            handler.onBillingError(BILLING_UNAVAILABLE,
                    new IllegalStateException("Billing is not available: " + productId));
        }
    }

    /** The product's listing, or null when it has none. */
    public SkuDetails c(String productId) {
        return listings.get(productId);
    }

    public boolean isPurchased(String productId) {
        return purchasedProducts.contains(productId);
    }

    /** Test-only hook: marks a product bought (true) or unpaid again (false). */
    static void setPurchased(String productId, boolean purchased) {
        if (purchased) {
            purchasedProducts.add(productId);
        } else {
            purchasedProducts.remove(productId);
        }
    }

    /** Test-only hook: gives a product a listing with this price text, or removes it (null). */
    static void setListing(String productId, String priceText) {
        if (priceText == null) {
            listings.remove(productId);
        } else {
            listings.put(productId, new SkuDetails(priceText));
        }
    }
}
