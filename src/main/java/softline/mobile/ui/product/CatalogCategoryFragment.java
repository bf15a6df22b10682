/*
 * Shows the top-level catalog categories in a list and opens the subcategory screen for a tapped
 * one. A cursor loader with id 1 queries the catalog content provider through refIdUri(0). When it
 * finishes, showCategories builds the adapter on first use, attaches it to the list and swaps in
 * the cursor. A click reads the row's catalog_id and name and passes them on as parent_id and
 * parent_title.
 */
package softline.mobile.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.dao.CatalogColumns;
import softline.mobile.ui.base.BaseFragment;
import softline.mobile.ui.base.BaseListFragment;
import softline.mobile.image.cache.TwoLevelImageCache;

public class CatalogCategoryFragment extends BaseListFragment
	implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	protected ListView listView;
	protected ImageLoader imageLoader;

	/**
	 * Only loader 1, the id returned by getLoaderId, is handled; a cursor from any other loader id
	 * falls through the switch and is not shown.
	 */
	public void showCategories(Loader loader, Cursor cursor) {
		switch(loader.getId()) {
			case 1:
				// The adapter is created lazily on the first load
				if (adapter == null) {
					createAdapter();
					listView.setAdapter(adapter);
				}
				adapter.swapCursor(cursor);
				setListShown(false);
				break;
		}
	}

	/**
	 * Builds an image loader over the app's request queue with a two-level cache placed under the
	 * package code path, with 10 * 1024 * 1024 = 10,485,760 as its size argument. It then builds
	 * the category adapter with no cursor; rows arrive later through swapCursor.
	 */
	protected void createAdapter() {
		// Runs only while the adapter is null, so one image cache is built per fragment.
		this.imageLoader = new ImageLoader(CustomApplication.getRequestQueue(),
			new TwoLevelImageCache(context, context.getPackageCodePath(), 10 * 1024 * 1024, BaseFragment.IMAGE_COMPRESS_FORMAT, 100));

		this.adapter = new CatalogCategoryAdapter(this, context,
			R.layout.catalog_category_list_item, null, 0, imageLoader);
	}

	@Override
	public int getLoaderId() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_catalog_category, container, false);

		listView = (ListView) rootView.findViewById(R.id.catalogCategoryListView);
		registerForContextMenu(listView);
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view so the fragment keeps no reference to the destroyed list.
		listView = null;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// No selection or sort order is given. The adapter reads name, image and image_selected
		// from this projection, and onItemClick reads catalog_id.
		return new CursorLoader(getActivity(), CatalogContentProvider.refIdUri(0),
			CatalogColumns.columns, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCategories(loader, (Cursor) data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent subCatalog = new Intent(context, SubCategoryActivity.class);
		// For a cursor adapter, getItemAtPosition returns the cursor moved to that row, so the
		// values read below belong to the tapped category.
		Cursor clickedCursor = (Cursor) listView.getItemAtPosition(position);
		int categoryId = clickedCursor.getInt(clickedCursor.getColumnIndex("catalog_id"));
		subCatalog.putExtra("parent_id", categoryId);
		subCatalog.putExtra("parent_title",
			clickedCursor.getString(clickedCursor.getColumnIndex("name")));

		startActivity(subCatalog);
	}
}
