// Stand-in for Google Analytics (not served as a jar here, and not rebuilt): a tracker that
// writes each hit it is sent to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void a(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit);
    }
}
