/*
 * Turns a prediction response into a two-column MatrixCursor and hands it to the owning request's
 * callback. The JSON array under prediction is mapped to rows with the request's column map. Only
 * the _id and REQUEST_KEY values of each row are copied.
 */
package softline.mobile.util;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONObject;

class PredictionListener implements Response.Listener<JSONObject> {
    final ProductPredictionRequest request;

    PredictionListener(ProductPredictionRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JsonCursorMapper mapper = new JsonCursorMapper(this.request.getColumnMap());
            ArrayList<ContentValues> items = (ArrayList) mapper.toContentValuesList(response, "prediction");
            MatrixCursor matrix = new MatrixCursor(new String[]{"_id", ProductPredictionRequest.REQUEST_KEY});
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                ContentValues item = items.get(i);
                matrix.addRow(new Object[]{item.get("_id"), item.get(ProductPredictionRequest.REQUEST_KEY)});
            }
            // With no callback set, the built cursor is simply discarded.
            if (this.request.callback != null) {
                this.request.callback.onCursorReady(matrix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
