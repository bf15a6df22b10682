/*
 * Fetches one event's details and passes them to RefillDbService.startEventUpdate. The response's
 * "event" object is mapped to the event_id, program, committee and body columns. getLastUpdate and
 * isDue return a fixed 0 and false, so staleness checks never mark this task due.
 */
package softline.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.service.db.RefillDbService;

public class EventSync extends SyncTask {

    private int eventId;

    public EventSync(Context context, SyncCallback callback, int eventId) {

        super(context, callback);
        this.eventId = eventId;
        // SyncTask's constructor already called initUrl while eventId was still 0, giving a url
        // ending in "/0"; this second call rebuilds it with the real id.
        initUrl();
    }

    @Override
    protected Map getColumnMap() {

        Map map = new HashMap();

        map.put("event_id", "id");
        map.put("program", "program");
        map.put("committee", "committee");
        map.put("body", "body");

        return map;
    }

    protected void saveValues(ContentValues values) { RefillDbService.startEventUpdate(context, values); }

    @Override
    protected void initUrl() {

        url = context.getResources().getString(R.string.url_events) + "/" + String.valueOf(eventId);
    }

    @Override
    protected void handleResponse(JSONObject json) {

        // If "event" is missing, the mapper returns empty ContentValues, and that empty set is
        // still saved.
        ContentValues cv = new JsonCursorMapper(getColumnMap()).toContentValuesObject(json, "event");
        saveValues(cv);
    }

    @Override
    protected String getUrl() {

        Uri.Builder builder = new Uri.Builder();
        builder.path(url);

        return Uri.decode(builder.build().toString());
    }

    @Override
    public long getLastUpdate() {
        return 0;
    }

    @Override
    public boolean isDue() {
        return false;
    }
}
