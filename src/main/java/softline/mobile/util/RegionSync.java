/*
 * Syncs the region list. SyncTask fetches the url_regions resource, and handleResponse maps the
 * regions array through JsonCursorMapper and saves the rows to the region content provider. A sync
 * becomes due once a week.
 */
package softline.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.db.contentProvider.RegionContentProvider;

public class RegionSync extends SyncTask {
    public RegionSync(Context ctx, SyncCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected Map<String, String> getColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("region_id", "region_id");
        map.put("name", "name");
        map.put("parent_id", "parent_id");
        return map;
    }

    @Override
    protected void initUrl() {
        this.url = this.context.getResources().getString(R.string.url_regions);
    }

    @Override
    protected void handleResponse(JSONObject response) {
        Map columnMap = getColumnMap();
        ArrayList<ContentValues> regionList = (ArrayList) new JsonCursorMapper(columnMap).toContentValuesList(response, "regions");
        // The key region_last_update must match the one in getLastUpdate and isDue, or staleness
        // would be judged from a timestamp this save never writes.
        saveList(regionList, RegionContentProvider.regionUri, "region_last_update");
    }

    @Override
    public long getLastUpdate() {
        // Returns 0 when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getLong("region_last_update", 0);
    }

    @Override
    public boolean isDue() {
        return isStale(WEEK_MILLIS, "region_last_update");
    }
}
