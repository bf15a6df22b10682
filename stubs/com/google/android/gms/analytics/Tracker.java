// Stand-in for the analytics library's tracker (com.google.android.gms.analytics, Google
// Analytics), written from the app's callers: send(event) sends an event built by
// HitBuilders.EventBuilder. This one keeps the events it is sent in a list that tests can read,
// and does nothing else.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;
    /** Every event sent to this tracker, oldest first. */
    public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> event) {
        // Only stored; the library adds tracker fields and dispatches the hit.
        events.add(event);
    }
}
