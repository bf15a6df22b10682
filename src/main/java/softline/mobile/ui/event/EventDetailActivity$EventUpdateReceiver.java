package softline.mobile.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventDetailActivity$EventUpdateReceiver extends BroadcastReceiver {

    final EventDetailActivity activity;

    public EventDetailActivity$EventUpdateReceiver(EventDetailActivity detailActivity) {
        activity = detailActivity;
    }

    /**
     * Forwards only when the "data" extra reports at least one changed row. A missing "id" extra
     * is passed on as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.eventListener != null) {
            int updatedRows = intent.getIntExtra("data", 0);
            if (updatedRows > 0) {
                int eventId = intent.getIntExtra("id", 0);
                activity.eventListener.onEventUpdated(eventId);
            }
        }
    }
}
