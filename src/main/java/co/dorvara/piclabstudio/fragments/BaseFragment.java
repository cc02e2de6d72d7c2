package co.dorvara.piclabstudio.fragments;

import android.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Base for the editor's panels. A panel that needs purchase state calls initBilling, after which
 * getBillingHelper answers what is owned; the processor is released in onDestroy.
 */
public abstract class BaseFragment extends Fragment {
    private BillingProcessor billingProcessor;

    protected void initBilling() {
        // Panels only read purchase state; buying happens on the BillingActivity screens, so the
        // handler ignores every event.
        billingProcessor = new BillingProcessor(getActivity(),
                "YOUR_BASE64_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {}

                    @Override
                    public void b() {}

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {}

                    @Override
                    public void c() {}
                });
    }

    protected BillingProcessor getBillingHelper() {
        return billingProcessor;
    }

    @Override
    public void onDestroy() {
        // Released before the superclass teardown.
        if (billingProcessor != null) {
            billingProcessor.c();
        }
        super.onDestroy();
    }
}
