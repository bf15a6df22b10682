/*
 * Resolves a region header in the background. It looks up the header's text as a region name with
 * events in the next three months, tries fallbacks if needed, and writes the resulting id into the
 * header. Back on the main thread, it writes the resolved name and asks the filter fragment to
 * refresh its selected regions. regionName is shared between the background lookup and
 * applyResult.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.os.AsyncTask;

import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.db.dao.RegionColumns;
import softline.mobile.ui.base.VendorHeader;
import softline.mobile.util.FilterPreferences;
import softline.mobile.util.ViewUtils;

public class RegionLoadTask extends AsyncTask<VendorHeader, Void, VendorHeader> {

    final SeminarFiltersFragment fragment;
    /**
     * Name written back to the header on the main thread; every path through applyRegion sets it.
     */
    protected String regionName;
    protected FilterPreferences preferences;

    public RegionLoadTask(SeminarFiltersFragment filterFragment, FilterPreferences prefs) {
        fragment = filterFragment;
        preferences = prefs;
    }

    /**
     * Example: when the name matches no region, findRegionIdByName returns -1, so the header gets
     * the default city id and regionName gets the default city name.
     */
    protected void applyRegion(VendorHeader header) {
        String name = header.getHeaderText();
        int cityId = findRegionIdByName(name);
        if (name.length() < 0 || cityId <= 0) {
            cityId = preferences.defaultCityId();
            regionName = preferences.defaultCityName();
        }
        header.setVendorId(cityId);
    }

    protected Cursor queryRegionByName(String name) {
        long currTime = System.currentTimeMillis();
        // The window runs from now to three months ahead, so only regions with events in that
        // range match.
        long endTime = ViewUtils.plusThreeMonths(currTime);

        return fragment.appContext.getContentResolver().query(
                RegionContentProvider.eventsJoinUri,
                RegionColumns.columns,
                RegionContentProvider.nameWebinarFilter(),
                new String[] {
                        name,
                        String.valueOf(fragment.webinarsOnly),
                        String.valueOf(currTime),
                        String.valueOf(endTime)
                },
                null);
    }

    /**
     * countryFilter selects either the parent filter, which takes a fourth argument of 5, or the
     * event filter, which takes three. The sort string adds a limit, so at most one row comes
     * back, the first by name.
     */
    protected Cursor queryRegions(boolean countryFilter) {
        long currTime = System.currentTimeMillis();
        long endTime = ViewUtils.plusThreeMonths(currTime);

        return fragment.appContext.getContentResolver().query(
                RegionContentProvider.eventsJoinUri,
                RegionColumns.columns,
                countryFilter ? RegionContentProvider.webinarParentFilter() : RegionContentProvider.webinarEventFilter(),
                countryFilter ? new String[]{
                        String.valueOf(fragment.webinarsOnly),
                        String.valueOf(currTime),
                        String.valueOf(endTime),
                        String.valueOf(5)
                } : new String[]{
                        String.valueOf(fragment.webinarsOnly),
                        String.valueOf(currTime),
                        String.valueOf(endTime),
                        },
                "name limit 1");
    }

    /**
     * Returns the region_id of the first row and stores its name in regionName, or returns -1 when
     * no row matches; the cursor is closed in both cases.
     */
    protected int findRegionId(boolean countryFilter) {
        int result;
        Cursor c = queryRegions(countryFilter);
        if (c.getCount() > 0) {
            c.moveToFirst();
            regionName = c.getString(c.getColumnIndex("name"));
            result = c.getInt(c.getColumnIndex("region_id"));
        } else {
            result = -1;
        }
        c.close();
        return result;
    }

    /**
     * Fallback order: first the exact name. If the name is the default city, it then tries the
     * defaultPetersburgName region, then the first region under the parent filter, then the first
     * region with any events. Otherwise it returns -1.
     */
    protected int findRegionIdByName(String name) {
        int result;

        Cursor c = queryRegionByName(name);
        if (c.getCount() > 0) {
            c.moveToFirst();
            regionName = name;

            result = c.getInt(c.getColumnIndex("region_id"));
        } else {
            if (name.equals(preferences.defaultCityName())) {
                regionName = preferences.defaultPetersburgName();
                c.close();
                // The first cursor is closed before it is replaced; the close at the end of the
                // method handles the last one.
                c = queryRegionByName(regionName);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    result = c.getInt(c.getColumnIndex("region_id"));
                } else {
                    result = findRegionId(true);
                    if (result < 0) {
                        result = findRegionId(false);
                        if (result < 0) {
                            result = -1;
                        }
                    }
                }
            } else {
                result = -1;
            }
        }
        c.close();
        return result;
    }

    @Override
    protected VendorHeader doInBackground(VendorHeader... params) {
        VendorHeader header = params[0];
        applyRegion(header);
        return header;
    }

    @Override
    protected void onPostExecute(VendorHeader vendorHeader) {
        applyResult(vendorHeader);
    }

    /**
     * Runs on the main thread after doInBackground has set regionName.
     */
    protected void applyResult(VendorHeader header) {
        header.setHeaderText(regionName);
        fragment.refreshSelectedRegions();
    }
}
