/*
 * Tabbed screen that lists seminars on page 0 and webinars on page 1, with a filter dialog whose
 * content depends on the current tab. Two headless filter fragments hold the seminar and webinar
 * filter state. The activity routes dialog clicks and filter choices to these fragments, and when
 * the dialog closes it pushes the selected ids into the list fragments. While resumed it listens
 * for an events-refill broadcast and reloads both filter fragments; it also reloads on resume
 * unless shouldRefresh was cleared. An expired-events warning is shown at most once a day unless
 * it is forced.
 */
package softline.mobile.ui.event;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import softline.mobile.AnalyticsEvents;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.base.BasePagerAdapter;
import softline.mobile.ui.base.BaseTabActivity;
import softline.mobile.ui.base.EventListFragment;
import softline.mobile.ui.base.FilterSelectListener;
import softline.mobile.util.DateFormatter;
import softline.mobile.util.FilterPreferences;
import softline.mobile.util.ViewUtils;

public class SeminarsActivity extends BaseTabActivity implements View.OnClickListener, FilterSelectListener {
    /**
     * True while the webinars page is current. It decides which filter fragment the popup and
     * applyFilters use, and it is saved across recreation.
     */
    protected boolean webinarState = false;

    /**
     * Set on every pause. A state restore or a result for request code 0 clears it, and onResume
     * then skips the forced reload.
     */
    protected boolean shouldRefresh = true;
    /**
     * Result of the last tryLoadSeminars call; list fragments that attach later receive it through
     * setLoading.
     */
    protected boolean hasData = false;
    protected EventsLoadedReceiver eventsReceiver;
    /**
     * Reused filter dialog. After recreation it is found again by its fragment tag, so the
     * restored instance is reused.
     */
    protected DialogFragment filterDialog;
    protected AlertDialog warningDialog;
    protected FilterPreferences filterPreferences;
    /**
     * Kept so the warning text can be saved and shown again after recreation.
     */
    protected String expiredWarningMessage;
    protected SeminarFiltersFragment filterFragment;
    protected SeminarFragmentHolder fragmentHolder;
    protected WebinarFiltersGroupFragment webinarFiltersFragment;
    protected View filterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager and both headless filter fragments have to exist before onResume uses them.
        initTabHost(savedInstanceState);
        setupViewPager();
        ensureFilterFragment();
        ensureVendorFragment();
        filterPreferences = new FilterPreferences(getApplicationContext());
        if (savedInstanceState != null) {
            webinarState = savedInstanceState.getBoolean("is_webinar_state", false);
            boolean isWarningVisible = savedInstanceState.getBoolean("open_warning_dialog", false);
            // A warning that was open when state was saved is shown again with forceShow, which
            // skips the once-a-day limit.
            if (isWarningVisible) {
                expiredWarningMessage = savedInstanceState.getString("expired_warning_key");
                showWarningDialog(true, expiredWarningMessage);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled: returning from it stops onResume from forcing a reload.
        switch (requestCode) {
            case 0:
                shouldRefresh = false;
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        shouldRefresh = false;
        FragmentManager fm = getSupportFragmentManager();
        // This tag matches the one showFilterPopup uses.
        filterDialog = (DialogFragment) fm.findFragmentByTag("FilterPopupDialogFragment");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_webinar_state", webinarState);
        // The message is saved whenever a dialog object exists, even if the dialog is hidden.
        outState.putBoolean("open_warning_dialog", warningDialog != null && warningDialog.isShowing());
        if (warningDialog != null) {
            outState.putString("expired_warning_key", expiredWarningMessage);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // The button is looked up lazily because onStop clears the reference, so it is found again
        // after a restart.
        if (filterButton == null) {
            filterButton = findViewById(R.id.action_filter);
        }

        // On page 1 the button is hidden only when the vendor filter has nothing to choose from;
        // otherwise its visibility is left unchanged.
        if (viewPager.getCurrentItem() == 0) {
            // Page 0 is seminars, where the filter button is always made visible.
            webinarState = false;
            filterButton.setVisibility(View.VISIBLE);
        } else {
            webinarState = true;
            if (webinarFiltersFragment != null && webinarFiltersFragment.isRefreshAllowed()) {
                filterButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_seminars);
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.seminars_tabs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered in onResume; together the two calls keep the receiver registered only while
        // the activity is resumed.
        unregisterReceiver(eventsReceiver);
        eventsReceiver = null;
        // Pausing sets up a forced reload for the next resume.
        shouldRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hasData value stored here is what list fragments receive when they attach later.
        hasData = filterFragment.tryLoadSeminars();
        eventsReceiver = new EventsLoadedReceiver(this);
        IntentFilter eventsFilter = new IntentFilter("softline.mobile.service.db.action.eventsRefill");
        eventsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(eventsReceiver, eventsFilter);

        // The first time filters are ever opened, the popup appears automatically; the preference
        // flag limits this to once.
        if (filterPreferences.isFirstFilterOpen()) {
            showFilterPopup();
            filterPreferences.setFirstFilterOpen(false);
        }

        // shouldRefresh is false when this resume follows a state restore or a result for request
        // code 0.
        if (shouldRefresh) {
            filterFragment.forceReload();
            webinarFiltersFragment.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        filterButton = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so its window does not outlive the activity.
        if (warningDialog != null) {
            if (warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
            warningDialog = null;
        }
        fragmentHolder = null;
    }

    @Override
    protected BasePagerAdapter createPagerAdapter() {
        return new SeminarsPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected ViewPager getPager() {
        return (ViewPager) findViewById(R.id.seminarsPager);
    }

    @Override
    public void onFilterSelected(String filterKey, int id, String label, boolean webinar) {
        if (!webinar) {
            switch (filterKey) {
                case "country_filter":
                    filterFragment.selectCountry(id, label);
                    break;
                case "city_filter":
                    filterFragment.selectCity(id, label);
                    break;
                case "vendor_filter":
                    filterFragment.selectVendor(id, label);
                    break;
            }
        } else {
            if (filterKey.equals("vendor_filter")) {
                webinarFiltersFragment.selectVendor(id, label);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filter_actions, menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterPopup();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The holder is created lazily because fragments can attach during super.onCreate, before
        // onCreate's own setup has run.
        ensureFragmentHolder();
        registerFragment(fragment);
    }

    public void ensureFragmentHolder() {
        if (fragmentHolder == null) {
            fragmentHolder = new SeminarFragmentHolder(this);
        }
    }

    /**
     * Both list types receive the current hasData value through setLoading when they are recorded.
     */
    public void registerFragment(Fragment fragment) {
        if (fragment instanceof VendorListFragment) {
            fragmentHolder.vendorFragment = fragment;
            ((EventListFragment) fragment).setLoading(hasData);
        }
        if (fragment instanceof WebinarVendorListFragment) {
            fragmentHolder.webinarFragment = fragment;
            ((EventListFragment) fragment).setLoading(hasData);
        }
    }

    /**
     * Every button sends its clicks to onClick, so the popup view must contain all four ids.
     */
    protected void bindFilterButtons(View popupView) {
        popupView.findViewById(R.id.cityFilterTextView).setOnClickListener(this);
        popupView.findViewById(R.id.countryFilterTextView).setOnClickListener(this);
        popupView.findViewById(R.id.vendorFilterTextView).setOnClickListener(this);
        popupView.findViewById(R.id.seminarFilterCancelButton).setOnClickListener(this);
    }

    /**
     * Depending on the current tab, either the seminar or the webinar filter fragment fills the
     * popup content.
     */
    public void preparePopupView(View popupView) {
        if (!webinarState) {
            filterFragment.bindViews(popupView);
        } else {
            webinarFiltersFragment.setupFilterViews(popupView);
        }
    }

    /**
     * Reuses a fragment the manager restored under the tag, so recreation does not add a second
     * headless instance.
     */
    protected void ensureFilterFragment() {
        if (filterFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            SeminarFiltersFragment fragment = (SeminarFiltersFragment) fm.findFragmentByTag(SeminarFiltersFragment.TAG);
            if (fragment != null) {
                filterFragment = fragment;
            } else {
                fragment = new SeminarFiltersFragment();
                fm.beginTransaction().add(fragment, SeminarFiltersFragment.TAG).commit();
                filterFragment = fragment;
            }
        }
    }

    protected void showExpiredWarning(boolean forceShow, long dateTime) {
        expiredWarningMessage = String.format(
                getString(R.string.no_internet_warning_message_for_expired_events),
                DateFormatter.formatDateTime(dateTime));

        showWarningDialog(forceShow, expiredWarningMessage);
    }

    /**
     * Shows the warning when more than DAY_IN_MILLIS has passed since the stored time, or when
     * forced, and then stores the current time. Example: if it was shown at 10:00, a call at 18:00
     * the same day is skipped unless forceShow is true. The dialog object is created once and
     * reused, and it keeps the message it was built with.
     */
    protected void showWarningDialog(boolean forceShow, String warningMessage) {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long currTime = System.currentTimeMillis();
        // A missing stored time reads as 0, so the first call passes the day check.
        long lastShownTime = sh.getLong("open_expired_events_warning_dialog", 0);
        long timeSinceLastAttempt = currTime - lastShownTime;

        if (timeSinceLastAttempt > (DateUtils.DAY_IN_MILLIS) || forceShow) {
            if (warningDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(warningMessage);
                builder.setNeutralButton(R.string.continue_work, null);
                warningDialog = builder.create();
            }
            warningDialog.show();
            SharedPreferences.Editor editor = sh.edit();
            editor.putLong("open_expired_events_warning_dialog", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Uses the same find-or-add pattern, here for the webinar filter fragment.
     */
    protected void ensureVendorFragment() {
        if (webinarFiltersFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            WebinarFiltersGroupFragment fragment = (WebinarFiltersGroupFragment) fm.findFragmentByTag(WebinarFiltersGroupFragment.TAG);
            if (fragment != null) {
                webinarFiltersFragment = fragment;
            } else {
                fragment = new WebinarFiltersGroupFragment();
                fm.beginTransaction().add(fragment, WebinarFiltersGroupFragment.TAG).commit();
                webinarFiltersFragment = fragment;
            }
        }
    }

    protected void trackFilterOpen() {
        if (!webinarState) {
            AnalyticsEvents.sendSeminarsFilterOpened((CustomApplication) getApplication());
        } else {
            AnalyticsEvents.sendWebinarsFilterOpened((CustomApplication) getApplication());
        }
    }

    /**
     * The dialog object is created once and reused each time the popup opens.
     */
    protected void showFilterPopup() {
        if (filterDialog == null) {
            filterDialog = new FilterPopupFragment();
        }

        trackFilterOpen();
        ViewUtils.showDialog(getSupportFragmentManager(), "FilterPopupDialogFragment", filterDialog);
    }

    /**
     * Seminars pass both city and vendor ids; webinars pass only a vendor id.
     */
    protected void applyFilters() {
        if (!webinarState) {
            applyLocationFilter(filterFragment.getCityId(), filterFragment.getVendorId());
        } else {
            applyVendorFilter(webinarFiltersFragment.getVendorId());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the seminar filter fragment exists.
        if (filterFragment != null) {
            switch (v.getId()) {
                case R.id.countryFilterTextView:
                    filterFragment.showCountryFilterDialog();
                    AnalyticsEvents.sendSeminarsCountryFilter((CustomApplication) getApplication());
                    break;
                case R.id.cityFilterTextView:
                    filterFragment.showCityFilterDialog();
                    AnalyticsEvents.sendSeminarsCityFilter((CustomApplication) getApplication());
                    break;
                case R.id.vendorFilterTextView:
                    if (!webinarState) {
                        filterFragment.showVendorFilterDialog();
                        AnalyticsEvents.sendSeminarsVendorFilter((CustomApplication) getApplication());
                    } else {
                        webinarFiltersFragment.openVendorFilter();
                        AnalyticsEvents.sendWebinarsVendorFilter((CustomApplication) getApplication());
                    }
                    break;
                case R.id.seminarFilterCancelButton:
                    // The cancel button applies the filters before it closes the dialog.
                    applyFilters();
                    filterDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Before the seminars page has attached, the pager's fragment for it takes the filter and
     * loads once its view exists.
     */
    public void applyLocationFilter(int cityId, int vendorId) {
        // fragmentHolder is dereferenced directly, so at least one fragment must already have
        // attached.
        if (fragmentHolder.vendorFragment != null) {
            ((VendorListFragment) fragmentHolder.vendorFragment).applyFilter(cityId, vendorId);
        } else {
            ((VendorListFragment) adapter.getItem(0)).applyFilter(cityId, vendorId);
        }
    }

    /**
     * Before the webinars page has attached, the pager's fragment for it takes the filter.
     */
    public void applyVendorFilter(int vendorId) {
        // Works the same way as applyLocationFilter, using page 1 of the pager.
        if (fragmentHolder.webinarFragment != null) {
            ((WebinarVendorListFragment) fragmentHolder.webinarFragment).setVendorId(vendorId);
        } else {
            ((WebinarVendorListFragment) adapter.getItem(1)).setVendorId(vendorId);
        }
    }

    /**
     * On each refill broadcast, reloads both filter fragments, but only after some fragment has
     * attached, which a non-null holder shows.
     */
    public static class EventsLoadedReceiver extends BroadcastReceiver {

        final SeminarsActivity activity;

        public EventsLoadedReceiver(SeminarsActivity seminarsActivity) {
            activity = seminarsActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.fragmentHolder != null) {
                activity.filterFragment.forceReload();
                activity.webinarFiltersFragment.refresh();
            }
        }
    }
}
