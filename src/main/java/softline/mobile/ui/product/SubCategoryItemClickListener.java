/*
 * Opens the product list for a tapped subcategory. The clicked cursor row supplies catalog_id and
 * name, which go to ProductActivity as its category id and name extras.
 */
package softline.mobile.ui.product;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class SubCategoryItemClickListener implements AdapterView.OnItemClickListener {

	final SubCategoryActivity activity;

	SubCategoryItemClickListener(SubCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The intent is built with the application context but started from the activity, so the
		// new screen opens in the activity's task.
		Intent productAction = new Intent(this.activity.getApplicationContext(), ProductActivity.class);
		Cursor catalogCursor = (Cursor) parent.getItemAtPosition(position);
		productAction.putExtra(ProductActivity.categoryIdKey,
			catalogCursor.getInt(catalogCursor.getColumnIndex("catalog_id")));
		productAction.putExtra(ProductActivity.categoryNameKey,
			catalogCursor.getString(catalogCursor.getColumnIndex("name")));
		activity.startActivity(productAction);
	}
}
