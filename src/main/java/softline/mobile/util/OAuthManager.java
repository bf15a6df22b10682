/*
 * Runs a two-step token exchange and keeps its results in the oauth_params preferences.
 * startRequestToken wipes stored tokens and hands the request-token listeners to flow.
 * RequestTokenListener saves the request token, secret and verifier, then calls startAccessToken,
 * whose AccessTokenListener saves the access token and secret. Every error path in these listeners
 * clears all five keys and reports failure. A LoadCallback set beforehand hears one outcome and is
 * then dropped.
 */
package softline.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import softline.mobile.CustomApplication;
import softline.mobile.R;

public class OAuthManager {
    protected Response.Listener<JSONObject> accessTokenSuccess;
    protected Response.ErrorListener accessTokenError;
    protected a.a.a.a.a.a.e consumer;
    protected Context context;
    protected a.a.a.a.a.a.f flow;
    private final String outOfBandCallback = "oob";
    /**
     * One-shot receiver of the next authorization outcome; notifySuccess and notifyFailure set it
     * back to null after calling it.
     */
    protected LoadCallback pendingCallback = null;
    protected SharedPreferences prefs;
    /**
     * Each flag is set when its exchange step starts and reset by that step's listeners on both
     * success and error.
     */
    protected boolean requestingAccess = false;
    protected boolean requestingToken = false;
    protected Response.Listener<JSONObject> requestTokenSuccess;
    protected Response.ErrorListener requestTokenError;

    public OAuthManager(Context ctx) {
        // Every token key lives in this preferences file.
        this.prefs = ctx.getSharedPreferences("oauth_params", Context.MODE_PRIVATE);
        this.context = ctx;
        this.consumer = new a.a.a.a.a.a.e("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        this.consumer.b(outOfBandCallback);
        // prefs must be assigned before this line, because flow is built with it.
        this.flow = new a.a.a.a.a.a.f(this.prefs, CustomApplication.getRequestQueue(), this.consumer, this.context.getString(R.string.url_request_token), "", this.context.getString(R.string.url_access_token));
        initRequestListeners();
        initAccessListeners();
    }

    /**
     * Putting null for a key removes it from SharedPreferences, so afterwards hasRequestToken and
     * hasAccessToken both return false. commit writes synchronously, so a check right after sees
     * the cleared state.
     */
    protected void clearStoredTokens() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("request_token", null);
        editor.putString("request_secret", null);
        editor.putString("oauth_verifier", null);
        editor.putString("access_token", null);
        editor.putString("access_secret", null);
        editor.commit();
    }

    protected void initRequestListeners() {
        this.requestTokenSuccess = new RequestTokenListener(this);
        this.requestTokenError = new RequestTokenErrorListener(this);
    }

    protected void initAccessListeners() {
        this.accessTokenSuccess = new AccessTokenListener(this);
        this.accessTokenError = new AccessTokenErrorListener(this);
    }

    public void startRequestToken() {
        // Clearing first means no token from an earlier exchange survives into this one.
        clearStoredTokens();
        this.requestingToken = true;
        this.flow.a(this.requestTokenSuccess, this.requestTokenError);
    }

    public void startAccessToken() {
        this.requestingAccess = true;
        this.flow.b(this.accessTokenSuccess, this.accessTokenError);
    }

    public void request(String url, Map<String, String> params, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        // Both request overloads pass their arguments straight to flow.
        this.flow.a(url, params, success, error);
    }

    public void request(String url, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        this.flow.a(url, success, error);
    }

    public boolean hasRequestToken() {
        return this.prefs.contains("request_token") && this.prefs.contains("request_secret");
    }

    public boolean hasAccessToken() {
        return this.prefs.contains("access_token") && this.prefs.contains("access_secret");
    }

    public boolean isRequestingToken() {
        return this.requestingToken;
    }

    public boolean isRequestPending() {
        return this.requestingToken;
    }

    public void setCallback(LoadCallback callback) {
        this.pendingCallback = callback;
    }

    public void clearCallback() {
        this.pendingCallback = null;
    }

    /**
     * A success with no callback set is dropped and not kept for later, so the callback must be
     * set before the exchange starts.
     */
    protected void notifySuccess() {
        if (this.pendingCallback != null) {
            this.pendingCallback.onAuthorized();
            this.pendingCallback = null;
        }
    }

    protected void notifyFailure() {
        if (this.pendingCallback != null) {
            this.pendingCallback.onAuthorizationFailed();
            this.pendingCallback = null;
        }
    }
}
