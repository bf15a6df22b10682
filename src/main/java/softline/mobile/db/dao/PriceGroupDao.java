/*
 * Stores and reads price groups, and fills each group's prices through its own PriceDao. Inserts
 * run on a database and transaction passed in by PriceVersionDao.insertVersions, while reads and
 * deletes open and close this DAO's helper.
 */
package softline.mobile.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceGroupDao extends BaseDao {
    /**
     * This DAO fills its own ContentValues with the group row. priceDao has a separate
     * ContentValues for the price rows, so inserting prices does not overwrite the group row that
     * is still pending.
     */
    private PriceDao priceDao;

    public PriceGroupDao(Context context) {
        super(context);
        priceDao = new PriceDao(context);
    }

    /**
     * Returns the groups of one version as maps, or an empty list. PriceManager.buildPriceTree
     * reads their name and price_group_id.
     */
    public List getPriceGroups(String versionId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("price_groups", PriceGroupColumns.columns, "version_id = ?",
                new String[]{versionId}, null, null, null);
        List res = mapCursor(c);
        c.close();
        close();
        return res;
    }

    /**
     * Deletes the product's groups only. The prices are removed separately through
     * PriceDao.deleteByProduct.
     */
    public void deleteByProduct(String product_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("price_groups", "product_id = ?", new String[]{product_id});
        close();
    }

    /**
     * For each group, the nested prices array is inserted first and the group row after it, both
     * through the caller's db, so they land in the same transaction. A group without a "prices"
     * array, or with a missing key, throws JSONException and ends the loop.
     */
    public void insertPriceGroups(JSONArray array, SQLiteDatabase db) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            values.put("name", item.getString("name"));
            values.put("version_id", item.getString("version_id"));
            values.put("product_id", item.getString("product_id"));
            values.put("price_group_id", item.getString("price_group_id"));
            priceDao.insertPrices(item.getJSONArray("prices"), db);
            db.insert("price_groups", null, values);
        }
    }
}
