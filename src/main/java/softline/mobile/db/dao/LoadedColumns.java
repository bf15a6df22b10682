/*
 * Column names for the loaded table, which records paging information per type and parent_id.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class LoadedColumns implements BaseColumns {
    public static final String TYPE = "type";
    public static final String PAGES = "pages";
    public static final String PARENT_ID = "parent_id";
    public static final String COUNTS = "counts";
    public static final String CREATED_AT = "created_at";

    /**
     * Projection used by LoadedDao.getLoaded, with _id first.
     */
    public static final String[] columns = new String[]{
            _ID,
            TYPE,
            PAGES,
            PARENT_ID,
            COUNTS,
            CREATED_AT
    };
}
