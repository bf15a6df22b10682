/*
 * Home screen with two menu entries, catalog and seminars, and two tabs for recommended products
 * and closest events. A headless SyncFragment, found or added by tag, drives syncing. When
 * RefillDbService broadcasts an events or VIP products refill, the receiver calls the fragment's
 * notifySyncFinished. The sync and load callbacks call refreshTabs, which builds the tabs on its
 * first call and reloads the tab fragments after that. Scroll offset, tab index and an open expiry
 * warning are saved and restored across recreation.
 */
package softline.mobile.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import softline.mobile.R;
import softline.mobile.util.DateFormatter;
import softline.mobile.util.DimensionUtils;
import softline.mobile.util.LocationHelper;
import softline.mobile.util.SyncCallback;
import softline.mobile.util.ViewUtils;
import softline.mobile.ui.base.BaseSearchActivity;
import softline.mobile.ui.elements.SwipableTabHost;
import softline.mobile.ui.event.SeminarsActivity;
import softline.mobile.ui.product.CatalogActivity;

public class MainActivity extends BaseSearchActivity implements SyncCallback, SyncFinishedListener {
    protected boolean needsRefresh = false;
    protected String expiredWarningMessage;

    protected static String scrollPosKey = "scroll_pos";
    protected static String tabPosKey = "tab_pos";

    /**
     * Both are restored in onCreate; setupTabs selects tabPosition once the tabs are built.
     */
    protected int scrollPosition;
    protected int tabPosition;

    protected SwipableTabHost tabHost;
    protected BroadcastReceiver dbRefillReceiver;
    protected SyncFragment headlessFragment;
    protected LocationHelper locationHelper;
    protected Bundle savedState;

    protected AlertDialog warningDialog;

    protected class LoadToDbBroadcastReceiver extends BroadcastReceiver {
        final MainActivity mainActivity;

        public LoadToDbBroadcastReceiver(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Uses the same tag as ensureHeadlessFragment, so it reaches the fragment of the
            // current fragment manager.
            SyncFragment fragment = (SyncFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("HeadlessFragment");
            fragment.notifySyncFinished();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        setupActionBar();
        setupMenuItems();

        locationHelper = new LocationHelper(getApplicationContext());
        ensureHeadlessFragment();

        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(scrollPosKey);
            tabPosition = savedInstanceState.getInt(tabPosKey, 0);
            // The saved message rebuilds the dialog that was showing when the state was saved.
            if (savedInstanceState.getBoolean("open_warning_dialog", false)) {
                expiredWarningMessage = savedInstanceState.getString("expired_warning_key");
                showWarningDialog(expiredWarningMessage);
            }
        }

        dbRefillReceiver = new LoadToDbBroadcastReceiver(this);
        // These strings must equal RefillDbService's action constants; its simple list and event
        // update broadcasts are not received here.
        registerActionReceiver(dbRefillReceiver, "softline.mobile.service.db.action.eventsRefill");
        registerActionReceiver(dbRefillReceiver, "softline.mobile.service.db.action.vipProductsRefill");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(dbRefillReceiver);
        dbRefillReceiver = null;
        dismissWarningDialog();
        this.tabHost = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ScrollView scrollView =  (ScrollView)findViewById(R.id.mainVerticalScrollView);
        // The offset saved here is what scrollToSavedPosition later scrolls back to.
        scrollPosition = scrollView.getScrollY();
        outState.putInt(scrollPosKey, scrollPosition);

        // Before the first sync or load callback has built the tabs, the restored or first tab is kept.
        if (tabHost != null) tabPosition = tabHost.getCurrentTab();
        outState.putInt(tabPosKey, tabPosition);
        // Saves the message whenever a dialog exists, but it is reopened only when the flag shows
        // it was visible.
        outState.putBoolean("open_warning_dialog", warningDialog != null && warningDialog.isShowing());
        if (warningDialog != null) {
            outState.putString("expired_warning_key", expiredWarningMessage);
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.main);
    }

    protected String[] getTabTitles() {
        Resources resources = getResources();
        // Index i is shown in container tabMainDataContainer(i+1), so this order must match
        // addTabFragments.
        return new String[]{
                resources.getString(R.string.recommended_products_title),
                resources.getString(R.string.closest_events_title)
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        actionBar.setTitle(getResources().getString(R.string.softline_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSyncFinished() {
        // A finished sync marks data as changed before the tabs are reloaded.
        needsRefresh = true;
        refreshTabs();
    }

    @Override
    public void onFinished() {
        refreshTabs();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshTabs();
    }

    public void showExpiredWarning(int type, long lastModified) {
        // Not forced, so the warning shows at most once per day.
        showExpiredWarningIfDue(false, type, lastModified);
    }

    protected void refreshTabs() {
        // The first callback creates the tabs; every later one only reloads the fragments.
        if (tabHost == null) {
            setupTabs();
        }
        else {
            refreshTabFragments();
        }
    }

    protected void scrollTabsToSelected()
    {
        HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.mainTabsHorizontalScroll);
        ViewUtils.scrollToCurrentTab(tabHost, scrollView);
    }

    protected void setupTabs()
    {
        if (tabHost == null) {
            tabHost = (SwipableTabHost) findViewById(android.R.id.tabhost);
        }
        // A TabHost found by id needs setup() before tabs can be added.
        tabHost.setup();
        String[] titles = getTabTitles();
        for (int i = 0; i < titles.length; i++)
        {
            View tabView = ViewUtils.createTabTitle(titles[i], getLayoutInflater());
            TabHost.TabSpec spec = tabHost.newTabSpec("TAB_" + Integer.toString(i));
            spec.setIndicator(tabView);
            // Resolves the content view by name: tab 0 uses tabMainDataContainer1, tab 1 uses
            // tabMainDataContainer2.
            spec.setContent(getResources().getIdentifier("tabMainDataContainer" + Integer.toString(i + 1), "id", getPackageName()));
            tabHost.addTab(spec);
        }

        tabHost.setOnTabChangedAnimatedListener(new MainTabHost(this, getApplicationContext(), tabHost));
        // Fragments are added before a tab is selected, so the selected container has its fragment
        // queued.
        addTabFragments();
        try
        {
            // An exception from a bad restored index is printed, and the tabs are still made
            // visible below.
            tabHost.setCurrentTab(tabPosition);
            scrollTabsToSelected();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

        tabHost.setVisibility(View.VISIBLE);
    }

    protected boolean isFragmentAbsent(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    protected void addFragment(int container, String tag, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(container, fragment, tag).commit();
    }

    protected void refreshFragmentByTag(String tag) {
        // Null while the add from addTabFragments is still pending; that fragment loads on its start.
        CursorFragment fragment = (CursorFragment)getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) fragment.loadData();
    }

    protected void addRecommendedFragment(int container) {
        // After recreation the fragment manager restores tagged fragments, so this check prevents
        // a second copy in the container.
        if (isFragmentAbsent(RecommendedProductsFragment.TAG)) {
            Fragment fragment = new RecommendedProductsFragment();
            addFragment(container, RecommendedProductsFragment.TAG, fragment);
        }
    }

    protected void addClosestEventsFragment(int container) {
        if (isFragmentAbsent(ClosestEventsFragment.TAG)) {
            Fragment fragment = new ClosestEventsFragment();
            addFragment(container, ClosestEventsFragment.TAG, fragment);
        }
    }

    protected void refreshTabFragments() {
        refreshFragmentByTag(RecommendedProductsFragment.TAG);
        refreshFragmentByTag(ClosestEventsFragment.TAG);
        // Keeps the current tab in view after reloading.
        scrollTabsToSelected();
    }

    protected void addTabFragments() {
        addRecommendedFragment(R.id.tabMainDataContainer1);
        addClosestEventsFragment(R.id.tabMainDataContainer2);
    }

    // Shows the warning at most once a day unless forced
    protected void showExpiredWarningIfDue(boolean force, int cacheType, long lastModified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long previousWarningTime = prefs.getLong("open_expired_events_warning_dialog_main", 0);
        long currTime = System.currentTimeMillis();

        // The single stored time covers both warning types, so a products warning also holds back
        // an events warning for a day.
        if (currTime - previousWarningTime > DateUtils.DAY_IN_MILLIS | force) {
            // Type 0 selects the products message; any other value selects the events message.
            if (cacheType == 0) {
                expiredWarningMessage = String.format(getString(R.string.no_internet_warning_message_for_expired_products), DateFormatter.formatDateTime(lastModified));
            }
            else
            {
                expiredWarningMessage = String.format(getString(R.string.no_internet_warning_message_for_expired_events), DateFormatter.formatDateTime(lastModified));
            }

            showWarningDialog(expiredWarningMessage);

            SharedPreferences.Editor editor = prefs.edit();
            // Storing the show time starts the one-day wait again.
            editor.putLong("open_expired_events_warning_dialog_main", System.currentTimeMillis());
            editor.commit();
        }
    }

    protected void showWarningDialog(String expiredWarningMessage) {
        // An existing dialog is reused and keeps the message it was built with.
        if (warningDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(expiredWarningMessage)
                    .setNeutralButton(R.string.continue_work, null);

            warningDialog = builder.create();
        }

        warningDialog.show();
    }

    protected void dismissWarningDialog() {
        if (warningDialog != null) {
            if (warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
            // Cleared so the next showWarningDialog builds a new dialog.
            warningDialog = null;
        }
    }

    protected void registerActionReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // Required because RefillDbService adds CATEGORY_DEFAULT to every broadcast it sends.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
    }

    protected void setupMenuItems() {
        String[] titles = getResources().getStringArray(R.array.main_menu_titles);
        // Icons, paddings and views are indexed by title position, so the titles array must not
        // have more than two entries.
        Integer[] drawables = {R.drawable.main_menu_catalog_selector, R.drawable.main_menu_events_selector};
        Integer[] iconPaddings = {DimensionUtils.dpToPx(MainActivity.this, 13.0F),
                DimensionUtils.dpToPx (MainActivity.this, 15.0F)};
        List<TextView> items = new ArrayList<>();
        items.add((TextView)findViewById(R.id.main_menu_item_1));
        items.add((TextView)findViewById(R.id.main_menu_item_2));

        for (int i = 0; i < titles.length; i++) {
            TextView view = items.get(i);
            view.setText(titles[i]);
            view.setCompoundDrawablePadding(iconPaddings[i]);
            view.setCompoundDrawablesWithIntrinsicBounds(drawables[i], 0,0,0);
        }
    }

    public void onMainMenuItemClick(View v) {
        Intent intent = null;
        // Ids other than the two menu items start nothing.
        switch (v.getId()) {
            case R.id.main_menu_item_1:
                intent = new Intent(this, CatalogActivity.class);
                break;
            case R.id.main_menu_item_2:
                intent = new Intent(this, SeminarsActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    protected void ensureHeadlessFragment() {
        // After recreation the fragment manager already holds the tagged fragment, so it is reused
        // instead of a second one being added; it is added without a container.
        if (headlessFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            SyncFragment fragment = (SyncFragment)fm.findFragmentByTag("HeadlessFragment");
            if (fragment != null) {
                headlessFragment = fragment;
            }
            else {
                fragment = new SyncFragment();
                fm.beginTransaction().add(fragment, "HeadlessFragment").commit();
                headlessFragment = fragment;
            }
        }
    }

    final void scrollToSavedPosition() {
        // A zero offset means the top, so no scroll is scheduled.
        if (scrollPosition > 0)
        {
            final ScrollView scrollView = (ScrollView)findViewById(R.id.mainVerticalScrollView);

            // Posting to the view's queue runs the scroll after the work already queued there
            // instead of right away.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, scrollPosition);

                }
            });
        }
    }
}
