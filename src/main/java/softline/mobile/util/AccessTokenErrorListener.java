/*
 * Handles a failed access-token request: it clears the in-flight flag, wipes every stored token
 * key and reports failure to any waiting callback.
 */
package softline.mobile.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AccessTokenErrorListener implements Response.ErrorListener {
    final OAuthManager manager;

    AccessTokenErrorListener(OAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.manager.requestingAccess = false;
        this.manager.clearStoredTokens();
        this.manager.notifyFailure();
    }
}
