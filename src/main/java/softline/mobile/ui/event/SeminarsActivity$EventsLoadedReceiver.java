package softline.mobile.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SeminarsActivity$EventsLoadedReceiver extends BroadcastReceiver {

    final SeminarsActivity activity;

    public SeminarsActivity$EventsLoadedReceiver(SeminarsActivity seminarsActivity) {
        activity = seminarsActivity;
    }

    /**
     * Both filter fragments reload when events are refilled. Nothing happens until a list fragment
     * has attached, because the holder is created on first attach.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.fragmentHolder != null) {
            activity.filterFragment.forceReload();
            activity.webinarFiltersFragment.refresh();
        }
    }
}
