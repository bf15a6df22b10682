/*
 * Column names for the price_groups table. Each group belongs to one price version and one
 * product.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class PriceGroupColumns implements BaseColumns {
    public static final String PRICE_GROUP_ID = "price_group_id";
    public static final String VERSION_ID = "version_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String NAME = "name";

    /**
     * Projection used by PriceGroupDao.getPriceGroups.
     */
    public static final String[] columns = new String[]{
            _ID,
            PRICE_GROUP_ID,
            VERSION_ID,
            PRODUCT_ID,
            NAME
    };
}
