/*
 * Downloads the category list and replaces the locally stored catalog with it. SyncTask drives the
 * flow: sync() requests getUrl(), and handleResponse maps each object in the "categories" array to
 * catalog columns. saveList then hands the rows to the refill service with the key
 * "category_last_update", the same preference key that getLastUpdate and isDue read.
 */
package softline.mobile.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.db.contentProvider.CatalogContentProvider;

public class CategorySync extends SyncTask {

    public CategorySync(Context context, SyncCallback listener) {
        super(context, listener);
    }

    @Override
    protected Map getColumnMap() {

        // Keys are local columns and values are the JSON field names to read; an item lacking a
        // field gets the field name itself as its value.
        Map map = new HashMap();

        map.put("name", "name");
        map.put("catalog_id", "id");
        map.put("ref_id", "refid");
        map.put("image", "image");
        map.put("image_selected", "image_selected");

        return map;
    }

    @Override
    protected void initUrl() {

        url = context.getResources().getString(R.string.url_category);
    }

    @Override
    protected void handleResponse(JSONObject json) {

        Map map = getColumnMap();

        ArrayList list = (ArrayList) new JsonCursorMapper(map).toContentValuesList(json, "categories");
        saveList(list, CatalogContentProvider.catalogUri, "category_last_update");
    }

    @Override
    protected String getUrl() {

        Uri.Builder builder = new Uri.Builder();
        // The width is 32.5 dp in whole pixels, e.g. 65 at density 2; Uri.decode then reverses the
        // percent-encoding that path and appendQueryParameter applied.
        builder.path(url)
            .appendQueryParameter("width", String.valueOf(DimensionUtils.dpToPx(context, 32.5f)));

        return Uri.decode(builder.build().toString());
    }

    @Override
    public long getLastUpdate() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("category_last_update", 0);
    }

    @Override
    public boolean isDue() {

        return isStale(WEEK_MILLIS, "category_last_update");
    }
}
