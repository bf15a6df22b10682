/*
 * Column names for the prices table. Each row is one price tier of a price group for a product.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class PriceColumns implements BaseColumns {
    public static final String PRICE_GROUP_ID_COLUMN = "price_group_id";
    public static final String PRODUCT_ID_COLUMN = "product_id";
    public static final String PRICE_COLUMN = "price";
    /**
     * MIN_COLUMN and MAX_COLUMN hold the license_from and license_to range taken from the server
     * JSON in PriceDao.insertPrices.
     */
    public static final String MIN_COLUMN = "min";
    public static final String MAX_COLUMN = "max";
    public static final String NAME_COLUMN = "name";

    public static final String[] columns = new String[]{
            _ID,
            PRICE_GROUP_ID_COLUMN,
            PRODUCT_ID_COLUMN,
            PRICE_COLUMN,
            MIN_COLUMN,
            MAX_COLUMN,
            NAME_COLUMN
    };
}
