package softline.mobile;

import com.google.android.gms.analytics.f;

public class AnalyticsEvents {

    /**
     * Read only when the first tracker is created. Changing it afterwards does not affect the
     * cached tracker.
     */
    public static String trackingId = "UA-XXXXXXXX-X";

    /**
     * Each method sends one event built from three string resources: a category, an action and a
     * label. The strings are resolved at call time, so they follow the current locale.
     */
    public static void sendWebinarsVendorFilter(CustomApplication application) {
        // The first call in the process creates the tracker. Later calls reuse it.
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_filter_press_action)).
                c(application.getString(R.string.ga_event_open_filter_webinars_vendor_label)).
                a());
    }

    public static void sendSeminarsVendorFilter(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_filter_press_action)).
                c(application.getString(R.string.ga_event_open_filter_seminars_vendor_label)).
                a());
    }

    public static void sendSeminarsCityFilter(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_filter_press_action)).
                c(application.getString(R.string.ga_event_open_filter_seminars_city_label)).
                a());
    }

    public static void sendSeminarsCountryFilter(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_filter_press_action)).
                c(application.getString(R.string.ga_event_open_filter_seminars_country_label)).
                a());
    }

    /**
     * Icon presses use a different action from the filter presses above, but the same category.
     */
    public static void sendWebinarsFilterOpened(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_icon_press_action)).
                c(application.getString(R.string.ga_event_open_filter_webinars_label)).
                a());
    }

    public static void sendSeminarsFilterOpened(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_icon_press_action)).
                c(application.getString(R.string.ga_event_open_filter_seminars_label)).
                a());
    }

    /**
     * Registration success and press share one action and differ only in label.
     */
    public static void sendRegistrationSuccess(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_registration_action)).
                c(application.getString(R.string.ga_event_registration_successfully_label)).
                a());
    }

    public static void sendRegistrationPressed(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_events_category)).
                b(application.getString(R.string.ga_event_registration_action)).
                c(application.getString(R.string.ga_event_registration_press_label)).
                a());
    }

    /**
     * The only event with its own category, outside the shared events category.
     */
    public static void sendProductCall(CustomApplication application) {
        f tracker = application.getTracker();
        tracker.a(new com.google.android.gms.analytics.c().
                a(application.getString(R.string.ga_product_call_category)).
                b(application.getString(R.string.ga_product_call_action)).
                c(application.getString(R.string.ga_product_call_label)).
                a());
    }
}
