// Stand-in for the OAuth 1.0a request flow of the app's OAuth library (package
// a.a.a.a.a.a), written from its callers (softline.mobile.util.OAuthManager and its listeners):
// request token, access token with the verifier, and signed GET and POST requests, all sent
// through Volley. Tokens are read from the SharedPreferences it is given, under the keys the
// caller stores them with.
package a.a.a.a.a.a;

import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class f {

    private final SharedPreferences prefs;
    private final RequestQueue queue;
    private final e consumer;
    private final String requestTokenUrl;
    private final String accessTokenUrl;

    /**
     * authorizeUrl is not used: the server gives the verifier with the request token, so there
     * is no user authorization step.
     */
    public f(SharedPreferences prefs, RequestQueue queue, e consumer, String requestTokenUrl,
             String authorizeUrl, String accessTokenUrl) {
        this.prefs = prefs;
        this.queue = queue;
        this.consumer = consumer;
        this.requestTokenUrl = requestTokenUrl;
        this.accessTokenUrl = accessTokenUrl;
    }

    /**
     * Request-token step: a POST signed with the consumer alone, with oauth_callback. The answer
     * (oauth_token, oauth_token_secret, oauth_verifier) goes to listener as a JSONObject.
     */
    public void a(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> extra = new HashMap<String, String>();
        if (consumer.getCallback() != null) {
            extra.put("oauth_callback", consumer.getCallback());
        }
        queue.add(tokenRequest(requestTokenUrl, null, null, extra, listener, errorListener));
    }

    /**
     * Access-token step: a POST signed with the stored request token and its secret, with the
     * stored oauth_verifier. The answer (oauth_token, oauth_token_secret) goes to listener.
     */
    public void b(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> extra = new HashMap<String, String>();
        String verifier = prefs.getString("oauth_verifier", null);
        if (verifier != null) {
            extra.put("oauth_verifier", verifier);
        }
        queue.add(tokenRequest(accessTokenUrl, prefs.getString("request_token", null),
                prefs.getString("request_secret", null), extra, listener, errorListener));
    }

    /**
     * Signed POST with the stored access token; params go as a form body and are signed.
     */
    public void a(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                  Response.ErrorListener errorListener) {
        queue.add(signedRequest(Request.Method.POST, "POST", url, params, listener, errorListener));
    }

    /**
     * Signed GET with the stored access token.
     */
    public void a(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        queue.add(signedRequest(Request.Method.GET, "GET", url, null, listener, errorListener));
    }

    private JsonObjectRequest signedRequest(int method, final String methodName, final String url,
                                            final Map<String, String> params,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        final String token = prefs.getString("access_token", null);
        final String tokenSecret = prefs.getString("access_secret", null);
        return new JsonObjectRequest(method, url, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authorization(methodName, url, params, token, tokenSecret, null);
            }

            @Override
            public String getBodyContentType() {
                return params != null ? "application/x-www-form-urlencoded; charset=UTF-8"
                        : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() {
                return params != null ? formBody(params) : super.getBody();
            }
        };
    }

    /**
     * The token answer is read as a JSON object, or as form-encoded name=value pairs (the usual
     * OAuth form), and handed on as a JSONObject.
     */
    private StringRequest tokenRequest(final String url, final String token, final String tokenSecret,
                                       final Map<String, String> extra,
                                       final Response.Listener<JSONObject> listener,
                                       final Response.ErrorListener errorListener) {
        Response.Listener<String> bodyListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                JSONObject answer;
                try {
                    answer = parseTokenAnswer(body);
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                listener.onResponse(answer);
            }
        };
        return new StringRequest(Request.Method.POST, url, bodyListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authorization("POST", url, null, token, tokenSecret, extra);
            }
        };
    }

    /**
     * Signed at send time, so each attempt gets its own nonce and timestamp.
     */
    private Map<String, String> authorization(String method, String url, Map<String, String> params,
                                              String token, String tokenSecret,
                                              Map<String, String> extra) throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Authorization", consumer.sign(method, url, params, token, tokenSecret, extra));
        } catch (GeneralSecurityException | MalformedURLException e) {
            throw new AuthFailureError("Could not sign the request", e);
        }
        return headers;
    }

    private static byte[] formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(e.percentEncode(entry.getKey())).append('=').append(e.percentEncode(entry.getValue()));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject parseTokenAnswer(String body) throws JSONException {
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            return new JSONObject(trimmed);
        }
        JSONObject answer = new JSONObject();
        for (String pair : trimmed.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                answer.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new JSONException(e.toString());
            }
        }
        return answer;
    }
}
