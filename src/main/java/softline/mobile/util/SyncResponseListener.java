/*
 * Passes a Volley success reply, cast to JSONObject, to its SyncTask's handleResponse. Any
 * exception there is printed and reported to the owner's callback as onFinished, the only callback
 * call made here.
 */
package softline.mobile.util;

import com.android.volley.Response;

import org.json.JSONObject;

class SyncResponseListener implements Response.Listener {

    final SyncTask owner;

    SyncResponseListener(SyncTask owner) {

        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {

        dispatchResponse((JSONObject) response);
    }

    public void dispatchResponse(JSONObject json) {

        try {
            owner.handleResponse(json);
        } catch(Exception e) {
            e.printStackTrace();
            owner.callback.onFinished();
        }
    }
}
