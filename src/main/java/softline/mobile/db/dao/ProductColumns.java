/*
 * Column names for the products table, which PriceDao joins with prices.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class ProductColumns implements BaseColumns {
    public static final String PRODUCT_ID = "product_id";
    public static final String VENDOR_ID = "vendor_id";
    public static final String CATALOG_ID = "catalog_id";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String VENDOR_NAME = "vendor_name";
    public static final String ENTITY_TYPE = "entity_type";
    public static final String CATALOG_NAME = "catalog_name";
    /**
     * TYPE is the integer that PriceDao.queryProducts filters by. ENTITY_TYPE is a separate string
     * column.
     */
    public static final String TYPE = "type";

    /**
     * PriceDao.projectionMap builds its aliases from this array, so a column added here also
     * appears in the joined query's output.
     */
    public static final String[] columns = new String[]{
            _ID,
            PRODUCT_ID,
            VENDOR_ID,
            CATALOG_ID,
            DESCRIPTION,
            NAME,
            IMAGE,
            VENDOR_NAME,
            ENTITY_TYPE,
            CATALOG_NAME,
            TYPE
    };
}
