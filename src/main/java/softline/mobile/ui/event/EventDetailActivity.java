/*
 * Hosts an event's detail screen: on a fresh start it adds the detail fragment, and after that it
 * keeps the action bar title in step with whichever fragment attaches or stays on top after a back
 * step. While the activity is started, it listens for an event-update broadcast and passes the
 * changed event id to the attached fragment that implements EventUpdateListener. Region selection
 * callbacks are forwarded to the attached fragment that implements RegionSelectionListener. The
 * title is kept in currentTitle, which is saved in the instance state bundle and restored after
 * recreation.
 */
package softline.mobile.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import java.util.Locale;

import softline.mobile.R;
import softline.mobile.ui.base.BaseActivity;

public class EventDetailActivity extends BaseActivity implements RegionSelectionListener {

    /**
     * Created in onStart and cleared in onStop, so a receiver is registered only between those two
     * calls.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * The last attached fragment that implements RegionSelectionListener; the activity's own
     * region callbacks are forwarded to it.
     */
    protected RegionSelectionListener listener;
    /**
     * The last attached fragment that implements EventUpdateListener; EventUpdateReceiver reads it
     * directly and ignores broadcasts while it is null.
     */
    EventUpdateListener eventListener;
    protected String eventName;
    protected String registerTitle;
    /**
     * Title shown in the action bar, which is either eventName or registerTitle; fragment
     * attachment, back navigation and restored state set it.
     */
    protected String currentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        eventName = i.getStringExtra("event_name");
        // The event_name extra must be present, because toLowerCase is called on it; the
        // lower-cased name fills the register_title format string.
        registerTitle = String.format(getString(R.string.register_title),
                eventName.toLowerCase(Locale.getDefault()));

        // The detail fragment is added only on a fresh start; after recreation the fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.mainEventContainer,
                    new EventDetailFragment(), EventDetailFragment.EVENT_DETAIL_INFO_KEY).commit();
            currentTitle = eventName;
        } else {
            currentTitle = savedInstanceState.getString("current_title");
        }

        restoreFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateReceiver = new EventUpdateReceiver(this);
        // The action string must match the one the service broadcasts; registerEventReceiver also
        // adds the default category to the filter.
        registerEventReceiver(updateReceiver, "softline.mobile.service.db.action.eventUpdate");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(updateReceiver);
        updateReceiver = null;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_event_detail);
    }

    @Override
    protected CharSequence getTitleText() {
        return currentTitle;
    }

    /**
     * Writes currentTitle to the action bar and to the inherited screenTitle; without an action
     * bar nothing is shown, but currentTitle keeps its value.
     */
    protected void updateTitle() {

        if (actionBar != null) {
            actionBar.setTitle(currentTitle);
            screenTitle = currentTitle;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up first pops a fragment, for example going from the registration screen back to
                // the detail screen; the activity closes only when the back stack is empty.
                if (!tryPopBackStack()) {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Runs as each fragment attaches. The checks are independent, so one fragment can both set the
     * title and become a listener.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof EventDetailFragment) {
            currentTitle = eventName;
        }
        if (fragment instanceof EventRegistrationFragment) {
            currentTitle = registerTitle;
        }
        if (fragment instanceof RegionSelectionListener) {
            try {
                listener = (RegionSelectionListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(String.format("%s must implement OnFragmentInteractionListener", fragment.toString()));
            }
        }
        if (fragment instanceof EventUpdateListener) {
            try {
                eventListener = (EventUpdateListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(String.format("%s must implement OnFragmentInteractionListener", fragment.toString()));
            }
        }

        // When the thanks dialog attaches, the back stack is popped, which returns to the detail
        // screen and resets the title to the event name.
        if (fragment instanceof ThanksDialogFragment) {
            tryPopBackStack();
        }

        // Runs for every attached fragment, so fragments of other types also reapply the current
        // title.
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the activity is recreated.
        outState.putString("current_title", currentTitle);
    }

    @Override
    public void onBackPressed() {
        // The back step happens first; if the detail fragment can still be found by its tag, the
        // title goes back to the event name.
        super.onBackPressed();
        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(EventDetailFragment.EVENT_DETAIL_INFO_KEY);
        if (detailFragment != null) {
            currentTitle = eventName;
            updateTitle();
        }
    }

    /**
     * The call is dropped when no listening fragment has attached yet.
     */
    @Override
    public void onRegionSelected(int regionId, String regionName) {
        if (listener != null) {
            listener.onRegionSelected(regionId, regionName);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    /**
     * Registers for a single action plus the default category; the caller is responsible for
     * unregistering the receiver later.
     */
    protected void registerEventReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns true when the back stack had at least one entry: popBackStack queues the pop and the
     * title resets to the event name. Returns false, changing nothing, when the stack is empty.
     */
    public boolean tryPopBackStack() {
        boolean result;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() >= 1) {
            fm.popBackStack();
            currentTitle = eventName;
            updateTitle();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static class EventUpdateReceiver extends BroadcastReceiver {

        final EventDetailActivity activity;

        public EventUpdateReceiver(EventDetailActivity detailActivity) {
            activity = detailActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data extra holds a count of updated rows. Only a positive count notifies the
            // listener, using the id extra, which defaults to 0 when it is absent.
            if (activity.eventListener != null) {
                int updatedRows = intent.getIntExtra("data", 0);
                if (updatedRows > 0) {
                    int eventId = intent.getIntExtra("id", 0);
                    activity.eventListener.onEventUpdated(eventId);
                }
            }
        }
    }
}
