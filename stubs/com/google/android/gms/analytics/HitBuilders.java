// Stand-in for the analytics library's hit builders (com.google.android.gms.analytics, Google
// Analytics), written from the app's callers: EventBuilder's setCategory, setAction and setLabel
// chain, and build() gives the event that a Tracker receives.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> event = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            // The library stores these under &ec, &ea and &el and sets &t to event.
            event.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            event.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            event.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(event);
        }
    }
}
