/*
 * Loads, in the background, the vendors offered by the vendor filter header, reusing
 * VendorFilterFragment's URI and projection.
 */
package softline.mobile.ui.event;

import android.database.Cursor;

import softline.mobile.ui.base.VendorCursorTask;
import softline.mobile.ui.base.VendorHeader;

public class WebinarVendorLoadTask extends VendorCursorTask{

    final WebinarFiltersGroupFragment fragment;

    @Override
    protected Cursor doInBackground(VendorHeader... objects) {
        return queryVendors(objects);
    }

    public WebinarVendorLoadTask(WebinarFiltersGroupFragment target)
    {
        super(target);
        fragment = target;
    }

    protected Cursor queryVendors(VendorHeader... params)
    {
        // The header is kept in the inherited vendorHeader field. The query binds is_top to false
        // and is_webinar to the fragment's isWebinar, which starts as true.
        vendorHeader = params[0];
        // Unlike the dialog's query, this has no region condition and no sort order.
        return fragment.appContext.getContentResolver().query(VendorFilterFragment.getContentUri(),
                VendorFilterFragment.getProjection(),
                "is_top = ? and events.is_webinar = ?",
                new String[] {"false", String.valueOf(fragment.isWebinar)}, null);
    }
}
