/*
 * Callback that tells a fragment which event id was updated.
 */
package softline.mobile.ui.event;

public interface EventUpdateListener {
    void onEventUpdated(int eventId);
}
