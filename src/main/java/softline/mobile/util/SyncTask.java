/*
 * Base for downloads that refresh local data: sync() sends a GET to getUrl() on the shared Volley
 * queue. Successes pass through SyncResponseListener to handleResponse, and errors go straight to
 * the callback. Subclasses supply the url, the response handling and the staleness rule, usually
 * isStale on a preference key holding the last update time.
 */
package softline.mobile.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import softline.mobile.CustomApplication;
import softline.mobile.service.db.RefillDbService;

public abstract class SyncTask {

    protected Context context;
    protected String url;
    protected SyncCallback callback;
    /**
     * 7 × 24 × 3,600,000 ms; each of these constants fits in an int.
     */
    protected final int WEEK_MILLIS = 604800000;
    protected final int DAY_MILLIS = 86400000;
    protected final int HALF_DAY_MILLIS = 43200000;

    public SyncTask(Context context, SyncCallback listener) {

        if(listener == null) {
            // Replacing null lets the error listener and the exception path call the callback
            // without checks.
            callback = new NoOpSyncListener(this);
        } else {
            callback = listener;
        }

        this.context = context;
        // This runs before subclass constructors, so initUrl overrides see their own fields unset.
        initUrl();
    }

    protected abstract void initUrl();
    protected abstract void handleResponse(JSONObject response) throws JSONException;
    public abstract long getLastUpdate();
    public abstract boolean isDue();

    protected void onRequestCreated(JsonObjectRequest request) { }

    public void sync() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl(), null,
                new SyncResponseListener(this), callback);
        onRequestCreated(request);
        CustomApplication.getRequestQueue().add(request);
    }

    protected String getUrl() {

        return url;
    }

    protected void saveList(ArrayList contentValues, Uri uri, String preferenceKey) {

        RefillDbService.startSimpleListRefill(context, contentValues, uri, preferenceKey);
    }

    protected boolean isStale(int timeoutMillis, String preferenceKey) {

        long lastUpdate = PreferenceManager.getDefaultSharedPreferences(context).getLong(preferenceKey, 0);

        // A key never written reads as 0 and counts as stale; e.g. with the week timeout, an
        // update 8 days ago is stale and one 6 days ago is not.
        return (lastUpdate == 0 || (System.currentTimeMillis() - lastUpdate) > timeoutMillis);
    }

    protected Map getColumnMap() { return null; }
}
