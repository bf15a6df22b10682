/*
 * Syncs a daily list of products together with their prices. The request URL carries width and
 * height in pixels and a count of 6, and the request gets its own timeout. handleResponse splits
 * the nested products object into a product list and a price list using one JsonCursorMapper. It
 * then hands both lists to RefillDbService with the vip_products_last_update key.
 */
package softline.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.db.contentProvider.ProductContentProvider;
import softline.mobile.service.db.RefillDbService;

public class VipProductSync extends SyncTask {
    public VipProductSync(Context ctx, SyncCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected Map<String, String> getColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "name");
        map.put("product_id", "product_id");
        map.put("description", "description");
        map.put("vendor_id", "vendor_id");
        map.put("catalog_id", "category_id");
        map.put("catalog_name", "category_name");
        map.put("image", "image");
        map.put("vendor_name", "vendor_name");
        map.put("entity_type", "entity_type");
        // The same value 8 is passed to startVipProductsRefill in storeProductsAndPrices.
        map.put("type", String.valueOf(8));
        return map;
    }

    protected Map<String, String> priceColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", "product_id");
        map.put("price", "price");
        map.put("price_group_id", "price_group");
        return map;
    }

    @Override
    protected void onRequestCreated(com.android.volley.toolbox.JsonObjectRequest request) {
        // With Volley's DefaultRetryPolicy the first attempt gets 7000 ms and one retry is
        // allowed. With multiplier 1.0, the retry's timeout grows by 7000 × 1.0 to 14000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0f));
    }

    @Override
    protected void initUrl() {
        this.url = this.context.getResources().getString(R.string.url_vip_products);
    }

    @Override
    protected void handleResponse(JSONObject response) throws JSONException {
        Map mainColumns = getColumnMap();
        Map priceColumns = priceColumnMap();
        JsonCursorMapper cursorMapper = new JsonCursorMapper(mainColumns);
        // The response nests both arrays one level down, as products.products and products.prices;
        // a missing products object throws JSONException out of handleResponse.
        JSONObject allProductsObject = response.getJSONObject("products");
        ArrayList<ContentValues> productList = (ArrayList) cursorMapper.toContentValuesList(allProductsObject, "products");
        // The mapper is reused, so the price map must be set before the second parse, or prices
        // would be read with the product columns.
        cursorMapper.setFieldMap(priceColumns);
        ArrayList<ContentValues> priceList = (ArrayList) cursorMapper.toContentValuesList(allProductsObject, "prices");
        storeProductsAndPrices(productList, priceList, ProductContentProvider.productsUri, "vip_products_last_update");
    }

    @Override
    public long getLastUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getLong("vip_products_last_update", 0);
    }

    @Override
    protected String getUrl() {
        Uri.Builder builder = new Uri.Builder();
        // path() percent-encodes characters such as the colon in the full URL string, and
        // Uri.decode afterwards restores them. For example, if dpToPx yields 214 and 108, the
        // result ends in width=214&height=108&count=6.
        builder.path(this.url);
        builder.appendQueryParameter("width", String.valueOf(DimensionUtils.dpToPx(this.context, 107.0f)));
        builder.appendQueryParameter("height", String.valueOf(DimensionUtils.dpToPx(this.context, 54.0f)));
        builder.appendQueryParameter("count", String.valueOf(6));
        return Uri.decode(builder.build().toString());
    }

    @Override
    public boolean isDue() {
        // Due once a day, more often than the weekly region and vendor syncs.
        return isStale(DAY_MILLIS, "vip_products_last_update");
    }

    protected void storeProductsAndPrices(ArrayList<ContentValues> productList, ArrayList<ContentValues> priceList, Uri uri, String lastUpdateField) {
        // Both lists, the target uri, the timestamp key and the value 8 go to RefillDbService in
        // one call, so products and prices are stored by the same service request.
        RefillDbService.startVipProductsRefill(this.context, productList, priceList, uri, lastUpdateField, 8);
    }
}
