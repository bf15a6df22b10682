/*
 * Receives failures of a product prediction request and takes no action, so the request's callback
 * is reached only on success.
 */
package softline.mobile.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PredictionErrorListener implements Response.ErrorListener {
    final ProductPredictionRequest request;

    PredictionErrorListener(ProductPredictionRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
