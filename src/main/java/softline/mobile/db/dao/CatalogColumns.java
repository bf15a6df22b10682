/*
 * Column names for the catalog table. DatabaseAccess builds the table's create statement from
 * these constants.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class CatalogColumns implements BaseColumns {
    public static final String NAME = "name";
    public static final String CATALOG_ID = "catalog_id";
    public static final String REF_ID = "ref_id";
    public static final String IMAGE = "image";
    public static final String IMAGE_SELECTED = "image_selected";

    /**
     * Query projection that lists every column, including the _id column inherited from
     * BaseColumns.
     */
    public static final String[] columns = new String[]{
            _ID,
            NAME,
            CATALOG_ID,
            IMAGE,
            IMAGE_SELECTED,
            REF_ID,
    };
}
