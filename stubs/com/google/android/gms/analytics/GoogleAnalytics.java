// Stand-in for the analytics library's instance (com.google.android.gms.analytics, Google
// Analytics), written from the app's callers: getInstance(context) gives the instance and
// newTracker(trackingId) a tracker. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        // The context is ignored here; the library builds its instance from it.
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker for the tracking id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
