/*
 * Handles a failed request-token request: it clears the in-flight flag, wipes every stored token
 * key and reports failure to any waiting callback, so the access step never starts.
 */
package softline.mobile.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RequestTokenErrorListener implements Response.ErrorListener {
    final OAuthManager manager;

    RequestTokenErrorListener(OAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.manager.requestingToken = false;
        this.manager.clearStoredTokens();
        this.manager.notifyFailure();
    }
}
