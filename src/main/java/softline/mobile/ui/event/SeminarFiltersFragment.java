/*
 * Keeps the seminar filters for country, city and vendor as three VendorHeader objects, with the
 * city also saved in filterPreferences. Picking a country starts CurrentRegionTask, which chooses
 * a city in it and calls selectCity. selectCity then runs refreshSelectedRegions, which can start
 * RegionByIdTask to set the city's country and always starts ItemQueryTask. The dialog methods
 * open the filters over a window from now to ViewUtils.plusThreeMonths, and loadData hands the
 * city and vendor ids to SeminarsActivity.
 */
package softline.mobile.ui.event;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.ui.base.BaseVendorFragment;
import softline.mobile.ui.base.VendorHeader;
import softline.mobile.util.EventsSync;
import softline.mobile.util.NetworkChecker;
import softline.mobile.util.SyncTask;
import softline.mobile.util.ViewUtils;

public class SeminarFiltersFragment extends BaseVendorFragment {

    public static String TAG = "SeminarFiltersGroupFragment";

    protected VendorHeader countryFilter;
    protected VendorHeader cityFilter;

    protected SyncTask eventsSync;
    protected boolean webinarsOnly = false;
    /**
     * Set after the offline warning is first shown so that later failed syncs on this fragment
     * instance do not show it again.
     */
    protected boolean errorShown = false;

    @Override
    protected void initVendorStore() {
        // Each header below is created only when null, so calling this again keeps the current
        // selections.
        super.initVendorStore();

        if (countryFilter == null) {
            countryFilter = new VendorHeader(0, getResources());
        }

        if (vendorHeader == null) {
            vendorHeader = new VendorHeader(0, getResources());
            resetVendor();
        }

        // Created last so that initializeCityFilter can use filterPreferences, set up by
        // super.initVendorStore().
        if (cityFilter == null) {
            cityFilter = new VendorHeader(0, getResources());
            initializeCityFilter();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the attachView calls made in bindViews; bindViews must run again before the
        // headers can show text.
        cityFilter.detachView();
        countryFilter.detachView();
    }

    /**
     * Returns true only when a sync was due and started. When it is due but the device is offline,
     * SeminarsActivity shows the expired warning with the last update time, once per fragment; the
     * host must be a SeminarsActivity for that cast.
     */
    public boolean tryLoadSeminars() {
        eventsSync = new EventsSync(appContext, null);
        if (eventsSync.isDue()) {
            NetworkChecker checker = new NetworkChecker(appContext);
            if (checker.isOnline()) {
                eventsSync.sync();
                return true;
            } else if (!errorShown) {
                ((SeminarsActivity)getActivity()).showExpiredWarning(false, eventsSync.getLastUpdate());
                errorShown = true;
            }
        }
        return false;
    }

    public void selectCity(int regionId, String regionName) {
        // The city is saved to filterPreferences first, so initializeCityFilter finds it by id on
        // a later start.
        filterPreferences.setCityId(regionId);
        filterPreferences.setCityName(regionName);
        cityFilter.setVendorId(regionId);
        cityFilter.setHeaderText(regionName);
        refreshSelectedRegions();
    }

    public int getCityId() {
        return cityFilter.getVendorId();
    }

    public void selectCountry(int regionId, String regionName) {
        // Only the country header changes here; the city follows once CurrentRegionTask finishes
        // and calls selectCity.
        countryFilter.setVendorId(regionId);
        countryFilter.setHeaderText(regionName);
        refreshCountryName();
    }

    public void forceReload() {
        // If the city header already has an id, initializeCityFilter goes straight to
        // refreshSelectedRegions instead of resolving the city again.
        firstLoad = true;
        initializeCityFilter();
    }

    public void bindViews(View v) {
        cityFilter.attachView((TextView)v.findViewById(R.id.cityFilterTextView));
        countryFilter.attachView((TextView)v.findViewById(R.id.countryFilterTextView));
        vendorHeader.attachView((TextView)v.findViewById(R.id.vendorFilterTextView));
        cityFilter.setHeaderVisibility(View.VISIBLE);
        countryFilter.setHeaderVisibility(View.VISIBLE);
        cityFilter.refreshHeader();
        countryFilter.refreshHeader();
        vendorHeader.refreshHeader();
    }

    /**
     * For example, a city parent of 7 with country 5 runs the lookup, parent 5 with country 5
     * skips it, and country 0 always runs it.
     */
    protected void refreshSelectedRegions() {
        // The city header's parent id holds the country id the city was last resolved under. The
        // country lookup runs only when that differs from the current country or no country is
        // set.
        if ((cityFilter.getParentId() != countryFilter.getVendorId()) || (countryFilter.getVendorId() == 0))
            new RegionByIdTask(this, countryFilter, cityFilter).execute(new Integer[]{Integer.valueOf(cityFilter.getVendorId())});
        // ItemQueryTask starts on every call, given the city header and the vendor header, whether
        // or not the country lookup runs.
        new ItemQueryTask(this, cityFilter).execute(new VendorHeader[]{vendorHeader});
    }

    protected void refreshCountryName() {
        new CurrentRegionTask(this, countryFilter, cityFilter).execute(new Integer[]{Integer.valueOf(countryFilter.getVendorId())});
        // resetVendor runs at once, before CurrentRegionTask has chosen the new city.
        resetVendor();
    }

    public void showCityFilterDialog() {
        long startTime = System.currentTimeMillis();
        long endTime = ViewUtils.plusThreeMonths(startTime);

        // The country id becomes the dialog's parent id, so with no country set (id 0) this dialog
        // lists countries rather than cities; the current city id is passed as the item to mark.
        ViewUtils.showDialog(getFragmentManager(), "country_filter",
                RegionFilterDialog.newInstance(countryFilter.getVendorId(), webinarsOnly, startTime, endTime,
                        cityFilter.getVendorId()));
    }

    public void showCountryFilterDialog() {
        long startTime = System.currentTimeMillis();
        long endTime = ViewUtils.plusThreeMonths(startTime);

        // Parent id 0 always gives the country list, with the current country passed as the item
        // to mark.
        ViewUtils.showDialog(getFragmentManager(), "country_filter",
                RegionFilterDialog.newInstance(0, webinarsOnly, startTime, endTime,
                        countryFilter.getVendorId()));
    }

    public void showVendorFilterDialog() {
        // Does nothing while the vendor header is disabled; otherwise the current city and vendor
        // ids are passed to the dialog.
        if (vendorHeader.isDisabled())
            return;
        long startTime = System.currentTimeMillis();
        long endTime = ViewUtils.plusThreeMonths(startTime);

        ViewUtils.showDialog(getFragmentManager(), "vendor_filter",
                VendorFilterFragment.newInstance(this.webinarsOnly, startTime, endTime,
                        cityFilter.getVendorId(), vendorHeader.getVendorId()));
    }

    private void initializeCityFilter() {
        // With no city yet, a stored city id is used. Without one, the stored or detected city name
        // is resolved to a region in the background.
        if (cityFilter.getVendorId() <= 0) {
            cityFilter.setHeaderText(filterPreferences.getCityName());
            if (filterPreferences.hasCityId()) {
                cityFilter.setVendorId(filterPreferences.getCityId());
            }
        }
        // For example, a stored id of 12 gives the header id 12 and leads to
        // refreshSelectedRegions; with no stored id the header keeps 0 and RegionLoadTask is
        // started with filterPreferences.
        if (cityFilter.getVendorId() <= 0) {
            new RegionLoadTask(this, filterPreferences).execute(new VendorHeader[]{cityFilter});
        } else {
            refreshSelectedRegions();
        }
    }

    @Override
    protected void loadData() {
        SeminarsActivity activity = (SeminarsActivity)getActivity();
        // Does nothing while the fragment is not attached; the host must be a SeminarsActivity.
        if (activity != null) {
            activity.applyLocationFilter(cityFilter.getVendorId(), vendorHeader.getVendorId());
        }
    }
}
