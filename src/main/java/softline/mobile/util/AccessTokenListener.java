/*
 * Handles a successful access-token response. It stores the returned token and secret in the
 * manager's preferences and reports success. If either field is missing, it wipes all token keys
 * and reports failure instead.
 */
package softline.mobile.util;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenListener implements Response.Listener<JSONObject> {
    final OAuthManager manager;

    AccessTokenListener(OAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The flag is cleared before parsing, so it drops on both the stored path and the failed
        // path.
        this.manager.requestingAccess = false;
        try {
            String accessToken = response.getString("oauth_token");
            String accessSecret = response.getString("oauth_token_secret");
            SharedPreferences.Editor editor = this.manager.prefs.edit();
            editor.putString("access_token", accessToken);
            editor.putString("access_secret", accessSecret);
            // commit writes synchronously, so hasAccessToken is already true when the success
            // callback runs.
            editor.commit();
            this.manager.notifySuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            this.manager.clearStoredTokens();
            this.manager.notifyFailure();
        }
    }
}
