/*
 * Sends Google Analytics events for user actions in the app. Each method follows one pattern:
 * fetch the application's lazily created tracker, build an event from three string resources for
 * category, action and label, and send it. Every event except the product call uses the shared
 * events category. The filter events share either the filter-press or the icon-press action and
 * differ only by label.
 */
package softline.mobile;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsEvents {

    /**
     * Read by CustomApplication when it first creates the tracker, so changing it after that has
     * no effect on the tracker already made.
     */
    public static String trackingId = "UA-XXXXXXXX-X";

    /**
     * The label is what tells this webinars vendor filter apart from the seminars vendor, city and
     * country filters that share its action.
     */
    public static void sendWebinarsVendorFilter(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_filter_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_webinars_vendor_label)).
                build());
    }

    /**
     * Same category and filter-press action as the webinars vendor event; only the label differs.
     */
    public static void sendSeminarsVendorFilter(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_filter_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_seminars_vendor_label)).
                build());
    }

    /**
     * Seminars city filter press, with category and action shared with the other filter presses.
     */
    public static void sendSeminarsCityFilter(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_filter_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_seminars_city_label)).
                build());
    }

    /**
     * Seminars country filter press, again told apart only by its label.
     */
    public static void sendSeminarsCountryFilter(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_filter_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_seminars_country_label)).
                build());
    }

    /**
     * Uses the icon-press action instead of filter-press, marking that the webinars filter screen
     * was opened.
     */
    public static void sendWebinarsFilterOpened(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_icon_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_webinars_label)).
                build());
    }

    /**
     * Seminars counterpart of the webinars filter-opened event, with the same icon-press action.
     */
    public static void sendSeminarsFilterOpened(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_icon_press_action)).
                setLabel(application.getString(R.string.ga_event_open_filter_seminars_label)).
                build());
    }

    /**
     * Registration action with the success label; shares its action with sendRegistrationPressed.
     */
    public static void sendRegistrationSuccess(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_registration_action)).
                setLabel(application.getString(R.string.ga_event_registration_successfully_label)).
                build());
    }

    /**
     * Registration action with the press label, sent separately from the success event.
     */
    public static void sendRegistrationPressed(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_events_category)).
                setAction(application.getString(R.string.ga_event_registration_action)).
                setLabel(application.getString(R.string.ga_event_registration_press_label)).
                build());
    }

    /**
     * The only event with its own category resource; its action and label are also separate from
     * the shared ones.
     */
    public static void sendProductCall(CustomApplication application) {
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(application.getString(R.string.ga_product_call_category)).
                setAction(application.getString(R.string.ga_product_call_action)).
                setLabel(application.getString(R.string.ga_product_call_label)).
                build());
    }
}
