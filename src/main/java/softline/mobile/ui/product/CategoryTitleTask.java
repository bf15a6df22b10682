/*
 * Finds, off the main thread, the category title shown on a product detail screen. It reads the
 * catalog entry with the given id and, if its ref_id is positive, returns the name of the entry
 * that id points to. onPostExecute then puts the name into the fragment's category text view, or
 * hides that view when no name was found.
 */
package softline.mobile.ui.product;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.dao.CatalogColumns;

public class CategoryTitleTask extends AsyncTask<Integer, Integer, String> {

	final ProductDetailFragment fragment;

	protected CategoryTitleTask(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return loadCategoryName(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showCategoryTitle(result);
	}

	protected String loadCategoryName(Integer... params) {
		Integer catalogId = params[0];
		String parentTitle = "";

		Cursor catalogCursor = fragment.context.getContentResolver().query(CatalogContentProvider.catalogUri,
			CatalogColumns.columns, "catalog_id = ?", new String[]{String.valueOf(catalogId)}, null);
		if (catalogCursor.getCount() > 0) {
			catalogCursor.moveToFirst();

			// The title is the name of the referenced catalog entry
			int refId = catalogCursor.getInt(catalogCursor.getColumnIndex("ref_id"));
			// A ref_id of 0 or less leaves the title empty. Example: catalog 12 with ref_id 4
			// yields the name of catalog 4, while ref_id 0 yields "".
			if (refId > 0) {
				// The first cursor is closed here because the variable is reused, and the final
				// close reaches only the cursor it holds last.
				catalogCursor.close();
				catalogCursor = fragment.context.getContentResolver().query(CatalogContentProvider.catalogUri,
					CatalogColumns.columns, "catalog_id = ?", new String[]{String.valueOf(refId)}, null);
				if (catalogCursor.getCount() > 0) {
					catalogCursor.moveToFirst();
					parentTitle = catalogCursor.getString(catalogCursor.getColumnIndex("name"));
				}
			}
		}

		catalogCursor.close();

		return parentTitle;
	}

	protected void showCategoryTitle(String result) {
		TextView subTitle = (TextView) fragment.rootView.findViewById(R.id.productDetailTitleCategoryTextView);
		// Runs on the main thread; an empty title hides the view instead of leaving it blank.
		if (TextUtils.isEmpty(result)) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setText(result);
		}
	}
}
