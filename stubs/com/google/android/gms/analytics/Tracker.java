package com.google.android.gms.analytics;

// Stand-in for Google Play services' analytics Tracker (the service is not here): keeps the id of
// the XML resource it was configured from and sends nothing.

public class Tracker {
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
