/*
 * Base class for the events-list tests. start builds SeminarsActivity and pumps for a fixed 1500
 * ms so the first load can settle. The static helpers turn the screen into plain strings: the rows
 * of the vendor or webinar page, and the rows of a filter dialog. press, shown and pick work as a
 * chain. press opens a dialog from a filter-popup header and waits for its list adapter, shown
 * reads that list's rows, and pick clicks the row carrying a given text.
 */
package softline.mobile.ui.event;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.R;
import softline.mobile.ui.base.EventItem;
import softline.mobile.ui.base.EventListAdapter;

/** The events screen as a user reads it, with the server stand-in running. */
abstract class EventScreens extends ServerTest {
    SeminarsActivity start() {
        SeminarsActivity activity = Robolectric.buildActivity(SeminarsActivity.class).setup().get();
        // No condition is polled; tests rely on 1500 ms being enough for the first list to bind.
        Harness.pump(1500);
        return activity;
    }

    /** Rows of a page's list: "# MONTH" for a section header, else the event's title. */
    static List<String> rows(SeminarsActivity activity, int page) {
        // Page 0 means the vendor fragment; any other value reads the webinar fragment.
        ListView list = (ListView) (page == 0 ? activity.fragmentHolder.vendorFragment : activity.fragmentHolder.webinarFragment).getView().findViewById(R.id.seminarsList);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter.
        // Unwrapping gives the EventListAdapter, so isHeader and getItem use the event positions.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        EventListAdapter events = (EventListAdapter) adapter;
        // The visibility check sits in the loop condition, so a hidden list yields an empty row
        // list instead of its stale contents.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < events.getCount(); i++) {
            // A header row has no EventItem, so its month name is read by inflating the row
            // through getView with no view to reuse.
            rows.add(events.isHeader(i) ? "# " + ((TextView) events.getView(i, null, list).findViewById(R.id.eventMonthNameTextView)).getText()
                    : ((EventItem) events.getItem(i)).getTitle());
        }
        return rows;
    }

    static DialogFragment dialog(SeminarsActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View popup(SeminarsActivity activity) {
        return dialog(activity, "FilterPopupDialogFragment").getView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Presses a header of the filter popup and waits for the dialog it opens to list its rows. */
    static ListView press(SeminarsActivity activity, int headerId, String tag) {
        popup(activity).findViewById(headerId).performClick();
        // The pump's result is not asserted. If the dialog or its adapter never appears, the
        // lookup on the next line fails instead.
        Harness.pump(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null
                && ((ListView) dialog(activity, tag).getView().findViewById(R.id.regionFilterListView)).getAdapter() != null, 5000);
        return (ListView) dialog(activity, tag).getView().findViewById(R.id.regionFilterListView);
    }

    /** A dialog's rows as shown; a disabled row is marked "-". */
    static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null view to reuse and is cast to TextView. A row's
            // enabled state decides the "-" mark.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            rows.add((row.isEnabled() ? "" : "-") + row.getText());
        }
        return rows;
    }

    static void pick(ListView list, String row) {
        // Matching uses the text as shown, so a disabled row must be named with its "-" prefix. An
        // unknown text gives -1, which is then passed as the position.
        int position = shown(list).indexOf(row);
        // A null view is passed, so the click handler receives only the position and the adapter's
        // id for it.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Harness.pump(1000);
    }
}
