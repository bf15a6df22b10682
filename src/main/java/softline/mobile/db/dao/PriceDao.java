/*
 * Reads, writes and deletes rows of the prices table, and joins products to prices for list
 * screens. insertPrices writes into a database and transaction that the caller owns, while the
 * other methods open and close this DAO's own helper. queryProducts returns a live cursor, which
 * the caller must close.
 */
package softline.mobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceDao extends BaseDao {
    public PriceDao(Context context) {
        super(context);
    }

    /**
     * Returns every price row of one group as a list of maps, or an empty list. mapCursor has
     * already closed the cursor, so the second close has no further effect.
     */
    public List getPrices(String priceGroupId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("prices", PriceColumns.columns, "price_group_id = ?",
                new String[]{priceGroupId}, null, null, null);
        List res = mapCursor(c);
        c.close();
        close();
        return res;
    }


    /**
     * Removes every price row of one product and commits on its own, with no transaction.
     */
    public void deleteByProduct(String product_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("prices", "product_id = ?", new String[]{product_id});
        close();
    }


    /**
     * Writes each JSON price object as one row through the caller's db. The caller supplies the
     * transaction and closes the database. All six keys are put again on every pass, so no value
     * carries over from the previous row. A missing key throws JSONException and stops the loop,
     * leaving the rows already inserted in the caller's transaction.
     */
    public void insertPrices(JSONArray array, SQLiteDatabase db) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            values.put("name", item.getString("name"));
            values.put("price_group_id", item.getString("price_group_id"));
            values.put("product_id", item.getString("product_id"));
            values.put("price", item.getString("price"));
            values.put("min", item.getString("license_from"));
            values.put("max", item.getString("license_to"));
            db.insert("prices", null, values);
        }
    }

    /**
     * Inserts all rows in one transaction; returns the number of rows, or 0 on failure.
     */
    public long insertAll(List<ContentValues> priceValues) {
        // The count starts as the list size. insert reports a failed row by returning -1 without
        // throwing, so only an exception sets the result to 0.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int counter = priceValues.size();
        try {
            for (int i = 0; i < counter; i++) {
                db.insert("prices", null, priceValues.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            counter = 0;
        } finally {
            db.endTransaction();
            close();
        }
        return counter;
    }

    /**
     * Maps each product column, and price, to a table-qualified alias, for example "name" to
     * "products.name as name". Both tables have _id, product_id and name, so unqualified names
     * would be ambiguous in the join. With a null projection, SQLiteQueryBuilder selects every
     * value in this map, in HashMap order.
     */
    final protected Map projectionMap() {
        Map projectionMap = new HashMap();
        for (int i = 0; i < ProductColumns.columns.length; i++) {
            projectionMap.put(ProductColumns.columns[i], "products." + ProductColumns.columns[i] + " as " + ProductColumns.columns[i]);
        }
        projectionMap.put("price", "prices.price as price");
        return projectionMap;
    }

    /**
     * Joins products to prices on product_id and keeps only price group "0" and the given product
     * type. For example, entityType 2 binds "0" and "2". A product appears once for each matching
     * price row. The database stays open because the returned cursor still reads from it.
     */
    public Cursor queryProducts(int entityType) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder statement = new StringBuilder();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setProjectionMap(projectionMap());
        statement.append("products")
                .append(" INNER JOIN ").append(PriceManager.pricesTable)
                .append(" ON ").append("products").append(".").append(ProductColumns.PRODUCT_ID)
                .append(" = ").append(PriceManager.pricesTable).append(".").append(PriceColumns.PRODUCT_ID_COLUMN);
        builder.setTables(statement.toString());
        return builder.query(db, null,
                "prices.price_group_id = ? and products.type = ?", new String[]{"0", String.valueOf(entityType)}, null, null, null);
    }
}
