/*
 * Hosts the splash fragment and relays database refill broadcasts to it. On first creation it adds
 * the fragment under a tag, and the broadcast receiver later finds it again by that tag. One
 * receiver is registered for three refill actions in onCreate and unregistered in onDestroy. Each
 * broadcast it receives counts as one finished load step on the fragment.
 */
package softline.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import softline.mobile.R;

public class SoftlineMobileActivity extends FragmentActivity {

    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_softline_mobile);
        // Skipped when state is restored, because the fragment manager brings back the existing
        // fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SplashFragment(), "PlaceholderFragment").commit();
        }
        receiver = new LoadToDbBroadcastReceiver(this);
        registerActionReceiver(receiver, "softline.mobile.service.db.action.simpleListRefill");
        registerActionReceiver(receiver, "softline.mobile.service.db.action.eventsRefill");
        registerActionReceiver(receiver, "softline.mobile.service.db.action.vipProductsRefill");
    }

    protected void registerActionReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // Each action gets its own filter, all pointing at the same receiver instance.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * A static nested class that keeps an explicit reference to the activity it forwards to.
     */
    public static class LoadToDbBroadcastReceiver extends BroadcastReceiver {
        final SoftlineMobileActivity activity;

        public LoadToDbBroadcastReceiver(SoftlineMobileActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Any of the three actions advances the fragment's step count by exactly one, through the
         * tag used in onCreate.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ((SplashFragment)activity.getSupportFragmentManager().findFragmentByTag("PlaceholderFragment")).onLoadComplete();
        }
    }
}
