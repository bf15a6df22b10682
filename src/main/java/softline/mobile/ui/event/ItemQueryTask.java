package softline.mobile.ui.event;

import android.database.Cursor;

import softline.mobile.ui.base.VendorCursorTask;
import softline.mobile.ui.base.VendorHeader;

/**
 * Queries vendors for the header's region. The argument order must match
 * VendorFilterFragment.getSelection: "false", webinarsOnly, then the vendor id.
 */
public class ItemQueryTask extends VendorCursorTask {

    protected VendorHeader header;
    final SeminarFiltersFragment fragment;

    public ItemQueryTask(SeminarFiltersFragment filterFragment, VendorHeader vendorHeader) {
        super(filterFragment);
        fragment = filterFragment;
        header = vendorHeader;
    }

    @Override
    protected Cursor doInBackground(VendorHeader... params) {
        return queryVendors(params);
    }

    protected Cursor queryVendors(VendorHeader... params) {
        // params[0] only sets the inherited field. The selection argument comes from the header
        // given to the constructor.
        vendorHeader = params[0];
        return fragment.appContext.getContentResolver().query(
                VendorFilterFragment.getContentUri(),
                VendorFilterFragment.getProjection(),
                VendorFilterFragment.getSelection(),
                new String[]{
                        "false",
                        String.valueOf(fragment.webinarsOnly),
                        String.valueOf(header.getVendorId())
                },
                null);
    }
}
