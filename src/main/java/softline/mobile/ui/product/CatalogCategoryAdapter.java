/*
 * Binds catalog category cursor rows to list items: each row's name fills a text view, and its
 * image and image_selected URLs go through the image loader to a view that shows the second
 * picture when pressed.
 */
package softline.mobile.ui.product;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import softline.mobile.R;
import softline.mobile.ui.base.ImageCursorAdapter;
import softline.mobile.ui.elements.NetworkImageViewWithPressImage;

public class CatalogCategoryAdapter extends ImageCursorAdapter {

	final CatalogCategoryFragment fragment;

	public CatalogCategoryAdapter(CatalogCategoryFragment fragment, Context context, int layout, Cursor c,
								  int flags, ImageLoader imageLoader) {
		super(context, layout, c, flags, imageLoader);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView titleTextView = (TextView) view.findViewById(R.id.categoryItemTextView);
		// The cursor's projection must contain name, image and image_selected; getColumnIndex
		// returns -1 for a missing column.
		titleTextView.setText(cursor.getString(cursor.getColumnIndex("name")));

		NetworkImageViewWithPressImage imageView = (NetworkImageViewWithPressImage)
			view.findViewById(R.id.categoryItemImageView);
		imageView.setDefaultImageResId(R.drawable.category_default_selector);
		// Normal and pressed state images
		imageView.setImageUrls(cursor.getString(cursor.getColumnIndex("image")),
			cursor.getString(cursor.getColumnIndex("image_selected")), imageLoader);
	}
}
