/*
 * Handles a tap in RegionFilterDialog's list: reads region_id and name from the tapped row's
 * cursor, dismisses the dialog and, if a listener is still attached, reports the choice.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class RegionItemClickListener implements AdapterView.OnItemClickListener {

    final RegionFilterDialog dialog;

    RegionItemClickListener(RegionFilterDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Cursor item = (Cursor)parent.getItemAtPosition(position);

        int regionId = item.getInt(item.getColumnIndex("region_id"));
        dialog.getDialog().dismiss();
        // The key is country_filter when the dialog lists countries (parentId 0) and city_filter
        // otherwise.
        if (dialog.listener != null)
            dialog.listener.onFilterSelected(dialog.parentId == 0 ? "country_filter" : "city_filter", regionId,
                    item.getString(item.getColumnIndex("name")), dialog.webinar);
    }
}
