/*
 * Stores and reads price versions for a product. insertVersions writes the versions together with
 * their groups and prices in one transaction through PriceGroupDao and PriceDao. Reads and deletes
 * open and close this DAO's own helper.
 */
package softline.mobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PriceVersionDao extends BaseDao {
    /**
     * Its insertPriceGroups receives the transaction's db, so groups and prices are written in the
     * same transaction as the versions.
     */
    private PriceGroupDao priceGroupDao;

    public PriceVersionDao(Context context) {
        super(context);
        priceGroupDao = new PriceGroupDao(context);
        values = new ContentValues();
    }

    /**
     * Returns the product's versions as maps with name and version_id, the shape
     * PriceManager.buildPriceTree expects.
     */
    public List getVersions(String productId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("price_versions", PriceVersionColumns.columns, "product_id = ?",
                new String[]{productId}, null, null, null);
        List res = mapCursor(c);
        c.close();
        close();
        return res;
    }

    /**
     * Deletes only the version rows, not their groups or prices.
     */
    public void deleteByProduct(String product_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("price_versions", "product_id = ?", new String[]{product_id});
        close();
    }

    /**
     * versions[i] is paired with lists[i] by index. An empty lists array skips everything,
     * even when versions are present.
     */
    public void insertVersions(ArrayList versions, JSONArray lists) {
        if (lists.length() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                // Every element of versions must be a ContentValues. Any other type throws
                // ClassCastException, which the outer catch handles.
                for (int i = 0; i < versions.size(); i++) {
                    db.insert("price_versions", null, (ContentValues) versions.get(i));
                    // A JSON error, including lists being shorter than versions, only skips
                    // that version's remaining groups. The version row and earlier rows still
                    // commit.
                    try {
                        priceGroupDao.insertPriceGroups(lists.getJSONObject(i).getJSONArray("groups"), db);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only if nothing outside the inner JSON catch has thrown.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Any exception other than JSONException lands here without the transaction being
                // marked successful. endTransaction then rolls back every version, group and price
                // inserted in this call.
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }
}
