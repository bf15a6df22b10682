/*
 * Column names starting with BaseColumns._ID ("_id"), used as a query projection for vendor rows.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class VendorColumns implements BaseColumns {
    public static final String[] projection = {
            _ID,
            "name",
            "vendor_id",
            "image",
            "is_top"
    };
}
