/*
 * Handles the first step's response. It stores the request token, secret and verifier, then
 * immediately starts the access-token step. Success or failure is then reported by the access
 * listeners.
 */
package softline.mobile.util;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class RequestTokenListener implements Response.Listener<JSONObject> {
    final OAuthManager manager;

    RequestTokenListener(OAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        this.manager.requestingToken = false;
        try {
            String requestToken = response.getString("oauth_token");
            String requestSecret = response.getString("oauth_token_secret");
            // All three fields are required; if any is missing, nothing is saved, because the
            // editor is created only after parsing.
            String oauthVerifier = response.getString("oauth_verifier");
            SharedPreferences.Editor editor = this.manager.prefs.edit();
            editor.putString("request_token", requestToken);
            editor.putString("request_secret", requestSecret);
            editor.putString("oauth_verifier", oauthVerifier);
            // The commit must finish before startAccessToken, so the access step finds the request
            // token in preferences.
            editor.commit();
            this.manager.startAccessToken();
        } catch (JSONException e) {
            // On a parse failure, all keys are wiped and the callback hears failure without the
            // access step running.
            this.manager.requestingToken = false;
            e.printStackTrace();
            this.manager.clearStoredTokens();
            this.manager.notifyFailure();
        }
    }
}
