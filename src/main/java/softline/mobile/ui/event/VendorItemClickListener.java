/*
 * Handles a tap in the vendor filter list. It reads the tapped row's vendor_id and name, closes
 * the dialog, and reports them to the host activity under the vendor_filter key, together with the
 * webinar flag.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class VendorItemClickListener implements AdapterView.OnItemClickListener {

    final VendorFilterFragment vendorFragment;

    VendorItemClickListener(VendorFilterFragment fragment)
    {
        vendorFragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView parent, View item, int position, long id) {
		// Get the row the clicked item is located in
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int vendorId = cursor.getInt(cursor.getColumnIndex("vendor_id"));
        vendorFragment.getDialog().dismiss();
        // The listener is null after onDetach; the choice is then dropped.
        if (vendorFragment.listener != null) {
            vendorFragment.listener.onFilterSelected("vendor_filter", vendorId, cursor.getString(cursor.getColumnIndex("name")), vendorFragment.webinar);
        }
    }
}
