/*
 * Syncs the vendor list weekly. SyncTask fetches the url_vendor resource, and handleResponse maps
 * the vendors array through JsonCursorMapper. The rows are saved to the vendors content provider
 * under the vendor_last_update key.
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
import softline.mobile.db.contentProvider.VendorContentProvider;

public class VendorSync extends SyncTask {
    public VendorSync(Context ctx, SyncCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected Map<String, String> getColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "name");
        map.put("vendor_id", "id");
        map.put("image", "imageref");
        // Unlike the other entries, the value here is the literal string true rather than a name
        // such as id or imageref.
        map.put("is_top", "true");
        return map;
    }

    @Override
    protected void initUrl() {
        this.url = this.context.getResources().getString(R.string.url_vendor);
    }

    @Override
    protected void handleResponse(JSONObject response) {
        Map columnMap = getColumnMap();
        ArrayList<ContentValues> vendorList = (ArrayList) new JsonCursorMapper(columnMap).toContentValuesList(response, "vendors");
        // The key vendor_last_update must match the one read by getLastUpdate and isDue.
        saveList(vendorList, VendorContentProvider.vendorsUri, "vendor_last_update");
    }

    @Override
    public long getLastUpdate() {
        // Returns 0 when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getLong("vendor_last_update", 0);
    }

    @Override
    public boolean isDue() {
        // isStale receives the same key that handleResponse passes to saveList, with a one-week
        // interval.
        return isStale(WEEK_MILLIS, "vendor_last_update");
    }
}
