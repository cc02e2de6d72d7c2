package com.google.android.gms.analytics;

// Stand-in for Google Play services' GoogleAnalytics (the service is not here): hands out trackers
// and keeps the opt-out flag. Nothing is sent anywhere.

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private boolean optOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    /** Sets the app-wide opt-out flag. */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }
}
