/*
 * Checks a vendor list cursor, returned by a subclass's background step, against the vendor
 * selected in vendorHeader, then closes the cursor and starts the fragment's first data load. With
 * two or more vendor rows the header stays enabled, and a selected vendor missing from the list is
 * reset to the default. With one row or none, the header is disabled and the selection reset.
 */
package softline.mobile.ui.base;

import android.database.Cursor;
import android.os.AsyncTask;

public abstract class VendorCursorTask extends AsyncTask<VendorHeader, Void, Cursor> {

    final BaseVendorFragment fragment;
    protected VendorHeader vendorHeader;

    @Override
    protected void onPostExecute(Cursor cursor) {
        applyVendorCursor(cursor);
    }

    public VendorCursorTask(BaseVendorFragment fragment) {
        this.fragment = fragment;
    }

    protected void applyVendorCursor(Cursor cursor) {
        // A single vendor offers no choice, so selection is enabled only when there is more than
        // one row.
        if (cursor.getCount() > 1) {
            vendorHeader.setDisabled(false);
            if (vendorHeader.getVendorId() != 0) {
                boolean found = false;
                // Stops at the first row whose vendor_id matches the selected id, or at the end of
                // the cursor.
                while (cursor.moveToNext() && !found) {
                    if (vendorHeader.getVendorId() == cursor.getInt(cursor.getColumnIndex("vendor_id"))) {
                        found = true;
                    }
                }
                if (!found) {
                    fragment.resetVendor();
                }
                cursor.moveToFirst();
            }
            vendorHeader.setDisabled(false);
        } else {
            vendorHeader.setDisabled(true);
            fragment.resetVendor();
        }
        cursor.close();
        // Only the first vendor check loads data; the fragment then clears firstLoad.
        if (fragment.firstLoad) {
            fragment.loadData();
            fragment.firstLoad = false;
        }
    }
}
