/*
 * Background task that queries vendors for the seminar filter fragment, restricted by the
 * fragment's webinarsOnly flag and by the region id stored in the city header.
 */
package softline.mobile.ui.event;

import android.database.Cursor;

import softline.mobile.ui.base.VendorCursorTask;
import softline.mobile.ui.base.VendorHeader;

public class ItemQueryTask extends VendorCursorTask {

    /**
     * City header whose vendor id field holds the region id that becomes the third selection
     * argument.
     */
    protected VendorHeader cityFilter;
    final SeminarFiltersFragment fragment;

    public ItemQueryTask(SeminarFiltersFragment filterFragment, VendorHeader cityFilter) {
        super(filterFragment);
        fragment = filterFragment;
        this.cityFilter = cityFilter;
    }

    @Override
    protected Cursor doInBackground(VendorHeader... params) {
        return queryVendors(params);
    }

    protected Cursor queryVendors(VendorHeader... params) {
        // params[0] only sets the inherited field. The region argument comes from the city header
        // given to the constructor.
        vendorHeader = params[0];
        // The selection arguments fill the selection's ? placeholders in order: the fixed string
        // "false", the fragment's webinarsOnly flag, then the region id.
        return fragment.appContext.getContentResolver().query(
                VendorFilterFragment.getContentUri(),
                VendorFilterFragment.getProjection(),
                VendorFilterFragment.getSelection(),
                new String[]{
                        "false",
                        String.valueOf(fragment.webinarsOnly),
                        String.valueOf(cityFilter.getVendorId())
                },
                null);
    }
}
