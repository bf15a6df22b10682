/*
 * Column names for the price_versions table, with one row per price version of a product.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class PriceVersionColumns implements BaseColumns {
    public static final String VERSION_ID = "version_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String NAME = "name";

    public static final String[] columns = new String[]{
            _ID,
            VERSION_ID,
            PRODUCT_ID,
            NAME
    };
}
