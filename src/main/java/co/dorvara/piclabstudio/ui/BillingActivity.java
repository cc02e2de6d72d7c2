/*
 * Base activity that owns one BillingProcessor for its lifetime and acts as its handler.
 * Subclasses reach it through getBillingProcessor and override the handler callbacks, calling
 * super to keep the toasts shown here for a purchase or an error. onActivityResult gives each
 * result to the processor first and passes on only those it does not handle, and onDestroy calls
 * the processor's c before the activity is torn down.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import co.dorvara.piclabstudio.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public abstract class BillingActivity extends Activity implements BillingProcessor.IBillingHandler {
    /**
     * Created in onCreate and null before that, which is why onDestroy checks it.
     */
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Process billing
        billingProcessor = new BillingProcessor(this,
                "YOUR_BASE64_LICENSE_KEY",
                this);
    }

    @Override
    public void b() {}

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        showToast(getString(R.string.purchased));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        showToast(getString(R.string.error_purchasing));
    }

    @Override
    public void c() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.c();
        }
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }
}
