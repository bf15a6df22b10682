// Stand-in for the OAuth 1.0a consumer of the app's OAuth library (package a.a.a.a.a.a),
// written from its callers: it holds the consumer key, secret and callback, and signs requests
// with HMAC-SHA1 as RFC 5849 describes. The request flow is f.
package a.a.a.a.a.a;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class e {

    private static final SecureRandom random = new SecureRandom();

    private final String consumerKey;
    private final String consumerSecret;
    private String callback;

    public e(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * Sets the oauth_callback sent with the request-token request ("oob" for out of band).
     */
    public void b(String callback) {
        this.callback = callback;
    }

    String getCallback() {
        return callback;
    }

    /**
     * The Authorization header value for one request. params are the form body parameters (or
     * null); token and tokenSecret may be null before a token exists; extra holds further
     * oauth_ parameters of the step (oauth_callback, oauth_verifier).
     */
    String sign(String method, String url, Map<String, String> params, String token,
                String tokenSecret, Map<String, String> extra)
            throws GeneralSecurityException, MalformedURLException {
        Map<String, String> oauth = new LinkedHashMap<String, String>();
        oauth.put("oauth_consumer_key", consumerKey);
        oauth.put("oauth_nonce", Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");
        if (token != null) {
            oauth.put("oauth_token", token);
        }
        if (extra != null) {
            oauth.putAll(extra);
        }

        // Every parameter takes part: the oauth_ ones, the URL query and the form body.
        List<String[]> pairs = new ArrayList<String[]>();
        addPairs(pairs, oauth);
        addPairs(pairs, params);
        URL parsed = new URL(url);
        String query = parsed.getQuery();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                pairs.add(new String[]{percentEncode(formDecode(name)), percentEncode(formDecode(value))});
            }
        }
        // Sorted by encoded name, then by encoded value.
        Collections.sort(pairs, new Comparator<String[]>() {
            @Override
            public int compare(String[] left, String[] right) {
                int byName = left[0].compareTo(right[0]);
                return byName != 0 ? byName : left[1].compareTo(right[1]);
            }
        });
        StringBuilder normalized = new StringBuilder();
        for (String[] pair : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair[0]).append('=').append(pair[1]);
        }

        String baseString = method.toUpperCase() + "&" + percentEncode(baseUri(parsed)) + "&"
                + percentEncode(normalized.toString());
        String key = percentEncode(consumerSecret) + "&" + percentEncode(tokenSecret != null ? tokenSecret : "");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
        oauth.put("oauth_signature", signature);

        StringBuilder header = new StringBuilder("OAuth ");
        boolean first = true;
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!first) {
                header.append(", ");
            }
            first = false;
            header.append(percentEncode(entry.getKey())).append("=\"")
                    .append(percentEncode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    private static void addPairs(List<String[]> pairs, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new String[]{percentEncode(entry.getKey()), percentEncode(entry.getValue())});
        }
    }

    /**
     * Scheme and host in lower case, the port only when it is not the scheme's default, and the
     * path without query.
     */
    private static String baseUri(URL url) {
        StringBuilder uri = new StringBuilder();
        uri.append(url.getProtocol().toLowerCase()).append("://").append(url.getHost().toLowerCase());
        if (url.getPort() != -1 && url.getPort() != url.getDefaultPort()) {
            uri.append(':').append(url.getPort());
        }
        String path = url.getPath();
        uri.append(path.length() > 0 ? path : "/");
        return uri.toString();
    }

    private static String formDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RFC 5849 percent-encoding: letters, digits and "-._~" stay, every other UTF-8 byte becomes
     * %XX with upper-case hex.
     */
    static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char ch = (char) (b & 0xff);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '.' || ch == '_' || ch == '~') {
                encoded.append(ch);
            } else {
                encoded.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return encoded.toString();
    }
}
