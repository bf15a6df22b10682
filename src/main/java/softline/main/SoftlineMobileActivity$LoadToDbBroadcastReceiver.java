package softline.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoftlineMobileActivity$LoadToDbBroadcastReceiver extends BroadcastReceiver {
    final SoftlineMobileActivity activity;

    public SoftlineMobileActivity$LoadToDbBroadcastReceiver(SoftlineMobileActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Each refill broadcast counts one completion on the splash fragment found by its tag.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((SplashFragment)activity.getSupportFragmentManager().findFragmentByTag("PlaceholderFragment")).onLoadComplete();
    }
}
