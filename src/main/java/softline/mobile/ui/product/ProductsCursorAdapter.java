/*
 * Product list adapter that changes only the description text: each row's description is its
 * vendor_name column, so the cursor must carry that column.
 */
package softline.mobile.ui.product;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.toolbox.ImageLoader;

import softline.mobile.ui.base.BaseProductCursorAdapter;

public class ProductsCursorAdapter extends BaseProductCursorAdapter {

	final ProductsFragment fragment;

	public ProductsCursorAdapter(ProductsFragment fragment, Context context, int layout, Cursor c,
								 int flags, ImageLoader imageLoader) {
		super(context, layout, c, flags, imageLoader);
		this.fragment = fragment;
	}

	@Override
	protected String getDescription(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("vendor_name"));
	}
}
