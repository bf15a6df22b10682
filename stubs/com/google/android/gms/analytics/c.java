// Stand-in for the analytics library's event builder (com.google.android.gms.analytics, Google
// Analytics), written from the app's callers: a(category), b(action) and c(label) chain, and a()
// gives the event that the tracker f receives.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class c {

    private final Map<String, String> event = new HashMap<String, String>();

    public c a(String category) {
        event.put("category", category);
        return this;
    }

    public c b(String action) {
        event.put("action", action);
        return this;
    }

    public c c(String label) {
        event.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(event);
    }
}
