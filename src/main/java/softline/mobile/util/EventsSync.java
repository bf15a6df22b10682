/*
 * Downloads the full event list, its vendors and the links between them. All three lists go to
 * RefillDbService.startEventsRefill in one call under the preference key "events_update". The
 * response nests an "events" object holding three arrays, "events", "vendors" and "event_vendor",
 * each mapped to columns by its own field map. isDue and getLastUpdate read the same key, and the
 * data counts as stale after twelve hours.
 */
package softline.mobile.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.service.db.RefillDbService;

public class EventsSync extends SyncTask {

    public EventsSync(Context context, SyncCallback listener) {

        super(context, listener);
    }

    @Override
    protected Map getColumnMap() {

        Map map = new HashMap();

        map.put("header", "header");
        map.put("event_id", "id");
        map.put("is_webinar", "is_webinar");
        map.put("start_date", "start_date");
        map.put("end_date", "end_date");
        map.put("region_id", "region_id");
        map.put("providers", "provider");
        map.put("location", "location_text");

        return map;
    }

    protected Map getVendorColumnMap() {

        Map map = new HashMap();

        map.put("vendor_id", "id");
        map.put("name", "name");
        // When a vendor item has no "false" field, the mapper stores the name itself, so is_top
        // becomes the string "false".
        map.put("is_top", "false");

        return map;
    }

    protected Map getEventVendorColumnMap() {

        Map map = new HashMap();

        map.put("event_id", "event_id");
        map.put("vendor_id", "vendor_id");

        return map;
    }

    protected void saveAll(ArrayList events, ArrayList vendors, ArrayList eventVendor) {

        RefillDbService.startEventsRefill(context, events, vendors, eventVendor, "events_update");
    }

    @Override
    protected void initUrl() {

        url = context.getResources().getString(R.string.url_events);
    }

    @Override
    protected void handleResponse(JSONObject json) throws JSONException{

        JsonCursorMapper eventMapper = new JsonCursorMapper(getColumnMap());
        // A missing "events" object throws JSONException out of this method before anything is
        // saved.
        JSONObject dataAll = json.getJSONObject("events");
        ArrayList eventCVList = (ArrayList) eventMapper.toContentValuesList(dataAll, "events");
        // The one mapper is reused, so each setFieldMap call must come before the list it applies
        // to.
        eventMapper.setFieldMap(getVendorColumnMap());
        ArrayList vendorCVList = (ArrayList) eventMapper.toContentValuesList(dataAll, "vendors");
        eventMapper.setFieldMap(getEventVendorColumnMap());
        ArrayList eventVendorCVList = (ArrayList) eventMapper.toContentValuesList(dataAll, "event_vendor");

        saveAll(eventCVList, vendorCVList, eventVendorCVList);
    }

    @Override
    protected String getUrl() {

        Uri.Builder builder = new Uri.Builder();
        builder.path(url);

        return Uri.decode(builder.build().toString());
    }

    @Override
    public long getLastUpdate() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("events_update", 0);
    }

    @Override
    public boolean isDue() {

        // HALF_DAY_MILLIS is 43,200,000 ms, which is twelve hours.
        return isStale(HALF_DAY_MILLIS, "events_update");
    }
}
