/*
 * Shows briefly, then opens ImagePickActivity and finishes itself. The launch is posted with a 2
 * second delay on each onResume, and all pending posts are cleared in onPause, so leaving the
 * screen cancels the launch and coming back restarts the full wait.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    private Handler handler;
    private Runnable launchRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ImagePickActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (launchRunnable != null) {
            handler.postDelayed(launchRunnable, 2000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }
}
