/*
 * Coordinates the three price tables for one product. It reads them into a nested versions, groups
 * and prices tree, deletes one product's rows through each DAO, and clears all price data in one
 * transaction. Each owned DAO opens and closes its own helper per call, so building the tree runs
 * one query per version and one per group.
 */
package softline.mobile.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceManager extends BaseDao {
    private PriceVersionDao versionDao;
    private PriceGroupDao priceGroupDao;
    private PriceDao priceDao;
    /**
     * Table names shared as static fields. DatabaseAccess and PriceDao.queryProducts read them,
     * and they also serve as the map keys in buildPriceTree.
     */
    public static String pricesTable = "prices", priceGroupsTable = "price_groups";


    public PriceManager(Context context) {
        super(context);
        versionDao = new PriceVersionDao(context);
        priceGroupDao = new PriceGroupDao(context);
        priceDao = new PriceDao(context);
    }

    /**
     * Each element of versions must be a map with name and version_id. The output is a list of
     * {name, price_groups: [{name, prices: [...]}]}. A version without groups gets only its name
     * key, and an empty input gives an empty list.
     */
    public List buildPriceTree(List versions) {
        List ret = new ArrayList();
        if (versions.size() > 0) {
            List group_elements = new ArrayList();
            Map version_item = new HashMap();
            Map price_group_item = new HashMap();
            for (int i = 0; i < versions.size(); i++) {
                version_item = new HashMap();
                version_item.put("name", ((Map) versions.get(i)).get("name").toString());
                List<Map> price_groups = priceGroupDao.getPriceGroups(((Map) versions.get(i)).get("version_id").toString());

                if (price_groups.size() > 0) {
                    group_elements = new ArrayList();
                    for (int j = 0; j < price_groups.size(); j++) {
                        price_group_item = new HashMap();
                        price_group_item.put("name", price_groups.get(j).get("name").toString());
                        List prices = priceDao.getPrices(price_groups.get(j).get("price_group_id").toString());
                        price_group_item.put(pricesTable, prices);
                        group_elements.add(price_group_item);
                    }
                    version_item.put(priceGroupsTable, group_elements);
                }
                ret.add(version_item);
            }
        }
        return ret;
    }


    /**
     * The three deletes each commit on their own. If a later one throws, the earlier deletions
     * stay.
     */
    public void deleteByProduct(String productId) {
        versionDao.deleteByProduct(productId);
        priceGroupDao.deleteByProduct(productId);
        priceDao.deleteByProduct(productId);
    }

    /**
     * Deletes every version, group and price row whose product_id is above 0, and the loaded rows
     * of type 7. All of this happens in one transaction, so an exception leaves every table as it
     * was.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("price_versions", "product_id > 0", null);
            db.delete("price_groups", "product_id > 0", null);
            db.delete("prices", "product_id > 0", null);
            db.delete("loaded", "type = 7", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
