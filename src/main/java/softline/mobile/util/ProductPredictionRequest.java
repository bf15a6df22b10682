/*
 * Requests product search suggestions through the shared Volley queue. search() builds a GET url
 * from the scheme resource, the encoded path resource and the query parameter. The reply goes to
 * PredictionListener or PredictionErrorListener, each given this object.
 */
package softline.mobile.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import softline.mobile.CustomApplication;
import softline.mobile.R;

public class ProductPredictionRequest {

    protected Context context;

    protected CursorCallback callback;

    protected String path;

    public static String REQUEST_KEY = "request";
    public static String QUERY_KEY = "query";

    public ProductPredictionRequest(Context context) {

        this.context = context;

        path = this.context.getResources().getString(R.string.path_product_prediction);
    }


    protected Map getColumnMap() {

        Map map = new HashMap();
        map.put("_id", "id");
        map.put(REQUEST_KEY, REQUEST_KEY);

        return map;
    }

    public void search(String query) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.http))
                .appendEncodedPath(path)
                .appendQueryParameter(QUERY_KEY, query);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
                new PredictionListener(this), new PredictionErrorListener(this));
        CustomApplication.getRequestQueue().add(request);
    }

    public void setCallback(CursorCallback callback) {

        this.callback = callback;
    }
}
