// Stand-in for the analytics library's instance (com.google.android.gms.analytics, Google
// Analytics), written from the app's callers: a(context) gives the instance and a(trackingId)
// a tracker. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class a_2 {

    private static a_2 instance;

    private a_2() {
    }

    /**
     * One instance per process.
     */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * A new tracker for the tracking id.
     */
    public f a(String trackingId) {
        return new f(trackingId);
    }
}
