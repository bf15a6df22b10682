/*
 * Column names for the region table. parent_id defaults to 0 when it is not given.
 */
package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class RegionColumns implements BaseColumns {
    public static final String REGION_ID = "region_id";
    public static final String NAME = "name";
    public static final String PARENT_ID = "parent_id";

    /**
     * Projection with _id first, then region_id, name and parent_id.
     */
    public static final String[] columns = new String[]{
            _ID,
            REGION_ID,
            NAME,
            PARENT_ID
    };
}
