/*
 * Queries countriesUri, through the r2 alias, for the row tied to a region id and treats that row
 * as the region's country. On the main thread its region_id and name become the country header's
 * id and text, and the id is also recorded as the city header's parent id.
 * SeminarFiltersFragment.refreshSelectedRegions starts it with the city id.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.os.AsyncTask;

import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.db.dao.RegionColumns;
import softline.mobile.ui.base.VendorHeader;

class RegionByIdTask extends AsyncTask {

    final SeminarFiltersFragment fragment;
    protected VendorHeader countryFilter;
    protected VendorHeader cityFilter;

    @Override
    protected Object doInBackground(Object[] regionIds) {
        // Callers must pass an Integer[]; only its first element is bound to the single
        // placeholder.
        return queryRegionById((Integer[])regionIds);
    }

    @Override
    protected void onPostExecute(Object idRegion) {
        applyRegionById((Cursor) idRegion);
    }

    public RegionByIdTask(SeminarFiltersFragment fragment, VendorHeader countryFilter,
                          VendorHeader cityFilter) {
        super();
        this.fragment = fragment;
        this.countryFilter = countryFilter;
        this.cityFilter = cityFilter;
    }

    /**
     * The 'limit 1' in the sort clause asks for at most one row, the one with the lowest
     * region_id.
     */
    protected Cursor queryRegionById(Integer... regionId) {
        return fragment.appContext.getContentResolver().query(
                RegionContentProvider.countriesUri,
                RegionColumns.columns,
                "r2.region_id = ?", new String[] { String.valueOf(regionId[0]) },
                "region_id limit 1");
    }

    /**
     * With no matching row both headers keep their values; the cursor is closed either way.
     */
    protected void applyRegionById(Cursor idRegion) {
        if (idRegion.getCount() > 0) {
            idRegion.moveToFirst();
            int regionId = idRegion.getInt(idRegion.getColumnIndex("region_id"));
            // Stored as the city's parent id so that refreshSelectedRegions does not repeat this
            // lookup while the country stays the same.
            cityFilter.setParentId(regionId);
            countryFilter.setVendorId(regionId);
            countryFilter.setHeaderText(idRegion.getString(idRegion.getColumnIndex("name")));
        }
        idRegion.close();
    }
}
