/*
 * Binds each region filter row to its TextView. Rows with a positive _id show the name from
 * nameColumn followed by an event count in brackets. A check mark is drawn on the right of the row
 * whose idColumn value equals selectedId. Returning true tells the adapter to skip its default
 * binding.
 */
package softline.mobile.ui.base;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import softline.mobile.R;

public class RegionFilterBinder implements android.support.v4.widget.SimpleCursorAdapter.ViewBinder {

    protected String idColumn;
    protected String nameColumn;
    protected int selectedId;
    final RegionFilterFragment fragment;

    public RegionFilterBinder(RegionFilterFragment fragment, String idCol, String nameCol, int selectedId) {
        this.fragment = fragment;
        this.idColumn = idCol;
        this.selectedId = selectedId;
        this.nameColumn = nameCol;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView = (TextView) view;

        // Rows with a positive id show their event count; empty ones are disabled.
        if (cursor.getInt(cursor.getColumnIndex("_id"))>0){
            // A missing events_count column counts as 0. For example, the name "X" with a count of
            // 5 is shown as "X (5)".
            int eventsCount = cursor.getColumnIndex("events_count") >= 0 ? cursor.getInt(cursor.getColumnIndex("events_count")) : 0;
            textView.setText(cursor.getString(cursor.getColumnIndex(nameColumn)) + " (" + eventsCount + ")");
            if (eventsCount == 0) {
                // A disabled row is made clickable so that it consumes its own taps and the list
                // gets no item click. Rows with events are made non-clickable so that taps reach
                // the list.
                textView.setEnabled(false);
                textView.setClickable(true);
            }else{
                textView.setEnabled(true);
                textView.setClickable(false);
            }
        } else {

            // Rows whose _id is 0 or less show the name alone and always stay enabled.
            textView.setText(cursor.getString(cursor.getColumnIndex(nameColumn)));
            textView.setEnabled(true);
            textView.setClickable(false);
        }

        if (cursor.getInt(cursor.getColumnIndex(idColumn)) == selectedId) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_filter_select_mark, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return true;
    }

}
