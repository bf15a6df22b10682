/*
 * Finds, on a background thread, the first region by name under a given country that matches the
 * fragment's webinar flag and the window from now to ViewUtils.plusThreeMonths, then makes it the
 * fragment's selected city. doInBackground runs the query and returns the cursor. onPostExecute
 * then applies it on the main thread, where selectCity and the header updates run.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.os.AsyncTask;

import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.db.dao.RegionColumns;
import softline.mobile.ui.base.VendorHeader;
import softline.mobile.util.ViewUtils;

class CurrentRegionTask extends AsyncTask {

    final SeminarFiltersFragment fragment;
    protected VendorHeader countryFilter;
    protected VendorHeader cityFilter;

    /**
     * The cast only holds because callers pass an Integer[] to execute; only its first element,
     * the country id, is used.
     */
    @Override
    protected Object doInBackground(Object[] regionIds) {
        return queryCurrentRegion((Integer[])regionIds);
    }

    @Override
    protected void onPostExecute(Object current) {
        applyCurrentRegion((Cursor) current);
    }

    public CurrentRegionTask(SeminarFiltersFragment fragment, VendorHeader countryFilter,
                             VendorHeader cityFilter) {
        super();
        this.fragment = fragment;
        this.countryFilter = countryFilter;
        this.cityFilter = cityFilter;
    }

    /**
     * Bind order must match the filter's placeholders: webinar flag, start, end, then the country
     * id; the 'limit 1' in the sort clause keeps the result to the first name.
     */
    protected Cursor queryCurrentRegion(Integer... regionId) {
        long startTime = System.currentTimeMillis();
        long endTime = ViewUtils.plusThreeMonths(startTime);

        return fragment.appContext.getContentResolver().query(
                RegionContentProvider.eventsJoinUri,
                RegionColumns.columns,
                RegionContentProvider.webinarParentFilter(), new String[] { String.valueOf(fragment.webinarsOnly),
                        String.valueOf(startTime), String.valueOf(endTime), String.valueOf(regionId[0]) },
                "region.name limit 1");
    }

    /**
     * An empty cursor leaves the city unchanged; the cursor is closed in both cases.
     */
    protected void applyCurrentRegion(Cursor current) {
        if (current.getCount() > 0) {
            current.moveToFirst();
            int regionId = current.getInt(current.getColumnIndex("region_id"));
            fragment.selectCity(regionId, current.getString(current.getColumnIndex("name")));
            // Recording the country id as the city's parent id lets refreshSelectedRegions skip
            // the country lookup for this city.
            cityFilter.setParentId(countryFilter.getVendorId());
        }
        current.close();
    }
}
