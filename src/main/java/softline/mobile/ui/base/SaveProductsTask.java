/*
 * Writes one page of products from a server JSON reply into the product content provider off the
 * UI thread, then runs LoadPageTask again for the current page so the new rows appear. On page 0
 * it also records page metadata through LoadedDao, which LoadPageTask reads to learn the page
 * count and the cache age.
 */
package softline.mobile.ui.base;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import softline.mobile.db.contentProvider.ProductContentProvider;
import softline.mobile.db.dao.LoadedDao;
import softline.mobile.util.JsonCursorMapper;

public class SaveProductsTask extends AsyncTask<JSONObject, Void, Integer> {
    final BaseProductsFragment fragment;

    protected SaveProductsTask(BaseProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Integer doInBackground(JSONObject... jsonObjects) {
        return saveProducts(jsonObjects);
    }

    @Override
    protected void onPostExecute(Integer count) {
        onSavedCount(count);
    }

    protected Integer saveProducts(JSONObject... jsonObjects) {
        JSONObject json = jsonObjects[0];
        // The fragment's projection drives JsonCursorMapper, which turns the array stored under
        // productsKey into one ContentValues per product.
        Map<String, String> projection = fragment.buildProjection();
        JsonCursorMapper mapper = new JsonCursorMapper(projection);
        ArrayList<ContentValues> values = (ArrayList<ContentValues>) mapper
                .toContentValuesList(json, ProductListFragment.productsKey);
        int count = 0;
        LoadedDao dao = new LoadedDao(fragment.context);
        if (values.size() > 0) {
            // Only page 0 writes the page record, so the record reflects the first page load for
            // this parent and list type.
            if (fragment.currentPage == 0) {
                // Mark first page loaded
                try {
                    // If the page-count or record-count key is missing, only the metadata is
                    // skipped; the products are still stored.
                    dao.markLoaded(fragment.getListType(), String.valueOf
                                    (fragment.parentId), json.getString(ProductListFragment.countPageKey),
                            json.getString("count_records"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Store products
            count = fragment.context.getContentResolver().bulkInsert(ProductContentProvider.productsUri, values.toArray(new
                    ContentValues[values.size()]));
        }
        // A page smaller than pageSize ends paging. With pageSize 20, saving 20 rows leaves
        // endReached false, while saving 7 or 0 rows sets it.
        if (count < ProductListFragment.pageSize) {
            // No more products can be fetched
            fragment.endReached = true;
        }
        return count;
    }

    protected void onSavedCount(Integer count) {
        // When no rows were saved, no reload starts, so an empty server page does not lead back
        // into another server request.
        if (count > 0) {
            fragment.createLoadTask().execute(fragment.currentPage);
        }
    }
}
