/*
 * Keeps one app-wide Google Analytics tracker built from the analytics_release XML config.
 * initialize creates it at most once under the class lock, and if creation throws it opts the
 * whole app out of analytics instead. The context passed in is stored so that setEnabled can reach
 * GoogleAnalytics later.
 */
package co.dorvara.piclabstudio.analytics;

import android.content.Context;

import co.dorvara.piclabstudio.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Initializes and holds the Google Analytics Tracker
 */
public class Analytics {
    private static final String TAG = Logger.makeLogTag(Analytics.class);

    /**
     * Stays null if creation failed, so a later initialize call tries again.
     */
    private static Tracker tracker;
    private static Context context = null;

    public static synchronized void initialize(Context context) {
        // Replaced on every call, even when the tracker already exists.
        Analytics.context = context;
        if (tracker == null) {
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                tracker = analytics.newTracker(R.xml.analytics_release);
            } catch (Exception e) {
                // if the tracker can't be created, turn off GA
                setEnabled(false);
            }
        }
    }

    private static void setEnabled(boolean enabled) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        if (analytics != null) {
            // Opting out is the inverse of enabled, so setEnabled(false) sets opt-out to true.
            analytics.setAppOptOut(!enabled);
            Logger.debug(TAG, "Analytics enabled: " + enabled);
        }
    }
}
