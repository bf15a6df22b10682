/*
 * Product list adapter whose description line depends on the row's entity_type. Vendors and
 * categories show a fixed localized label, and all other rows show their catalog_name column.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.database.Cursor;

import softline.mobile.R;

public class ProductCursorAdapter extends BaseProductCursorAdapter {

    public ProductCursorAdapter(Context context, int layout, Cursor c,
                                int flags, com.android.volley.toolbox.ImageLoader imageLoader) {
        super(context, layout, c, flags, imageLoader);
    }

    @Override
    protected String getDescription(Cursor cursor) {
        String entityType = cursor.getString
                (cursor.getColumnIndex("entity_type"));
        String description;

        if (entityType.equals("vendor")) {
            description = mContext.
                    getString(R.string.vendor_in_list);
        } else if (entityType.equals("category")) {
            description = mContext.
                    getString(R.string.category_in_list);
        } else {
            // Any entity_type other than "vendor" or "category" reads the catalog_name column.
            description = cursor.getString(cursor
                    .getColumnIndex("catalog_name"));
        }

        return description;
    }
}
