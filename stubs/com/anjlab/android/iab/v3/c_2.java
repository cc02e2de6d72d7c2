package com.anjlab.android.iab.v3;

// Stand-in for the in-app billing library's service-availability check (shrunk name kept).

import android.content.Context;

public class c_2 {
    /** Whether the billing service is available: the stand-in processor always is. */
    public static boolean a(Context context) {
        return true;
    }
}
