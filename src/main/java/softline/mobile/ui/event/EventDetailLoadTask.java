/*
 * Reads one event row from EventContentProvider on a background thread, turns it into a map with
 * JsonCursorMapper, and hands it back to EventDetailFragment on the main thread. The refresh flag
 * picks between a full bind and a sections-only bind.
 */
package softline.mobile.ui.event;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Map;

import softline.mobile.db.dao.EventColumns;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.util.JsonCursorMapper;

public class EventDetailLoadTask extends AsyncTask {

    final EventDetailFragment fragment;

    /**
     * False for the first load, true when onEventUpdated rereads the row.
     */
    private boolean refresh = false;

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadEvent((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o)
    {
        bindResult((Map) o);
    }

    public EventDetailLoadTask(EventDetailFragment target)
    {
        super();
        fragment = target;
    }

    public EventDetailLoadTask(EventDetailFragment target, boolean refresh)
    {
        super();
        fragment = target;
        this.refresh = refresh;
    }

    protected Map loadEvent(String... ids)
    {
        Map result = null;
        String eventId = ids[0];
        // Only the first matching row is used. The application context kept by the fragment lets
        // the query run after the fragment has been detached.
        Cursor cursor = fragment.context.getContentResolver().query(
                EventContentProvider.eventsUri, EventColumns.columns,
                "events.event_id = ?", new String[] { eventId }, null);
        // With no matching row the result stays null and bindResult does nothing.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            result = new JsonCursorMapper().cursorToMap(cursor);
        }
        cursor.close();
        return result;
    }

    protected void bindResult(Map result)
    {
        // Also skipped once the fragment has no view, since there is nothing to bind into.
        if (result == null || result.size() <= 0 || fragment.getView() == null)
            return;
        if (refresh) {
            fragment.bindSections(fragment.rootView, result);
        } else {
            fragment.bindEventDetails(fragment.rootView, result);
        }
    }
}
