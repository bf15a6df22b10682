/*
 * Shows top vendors in a grid and opens a vendor's product list when one is tapped. Loader 2
 * queries the vendor content provider for rows whose is_top equals the string "true". On
 * completion showVendors creates a simple cursor adapter the first time, attaches it to the grid
 * and swaps in the cursor. A click passes the row's vendor_id and name to the vendor products
 * screen.
 */
package softline.mobile.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import softline.mobile.R;
import softline.mobile.db.contentProvider.VendorContentProvider;
import softline.mobile.db.dao.VendorColumns;
import softline.mobile.ui.base.BaseListFragment;

public class CatalogVendorFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	protected GridView gridView;

	/**
	 * Only loader 2, matching getLoaderId, is handled; cursors from other loader ids are not
	 * shown.
	 */
	public void showVendors(Loader loader, Cursor cursor) {
		switch(loader.getId()) {
			case 2:
				// The adapter is created lazily on the first load
				if (adapter == null) {
					createAdapter();
					gridView.setAdapter(adapter);
				}
				adapter.swapCursor(cursor);
				setListShown(false);
				break;
		}
	}

	protected void createAdapter() {
		// Maps only the name column onto vendorItemTextView. The cursor starts null and flags 0
		// registers no content observer, so rows change only through swapCursor.
		this.adapter = new SimpleCursorAdapter(context, R.layout.catalog_vendor_list_item,
			null, new String[] { "name" }, new int[] { R.id.vendorItemTextView } , 0);
	}

	@Override
	public int getLoaderId() {
		return 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_catalog_vendor, container, false);

		gridView = (GridView) rootView.findViewById(R.id.catalogVendorGridView);
		gridView.setFastScrollEnabled(false);
		gridView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released with the view so the fragment does not hold the old grid.
		gridView = null;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Only top vendors are listed
		return new CursorLoader(getActivity(), VendorContentProvider.vendorsUri,
				VendorColumns.projection, "is_top = ?", new String[] { "true" }, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showVendors(loader, (Cursor) data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent vendorProducts = new Intent(context, VendorProductsActivity.class);
		// The returned cursor is positioned on the tapped row; vendor_id must be in
		// VendorColumns.projection, since getColumnIndex gives -1 for a missing column.
		Cursor selectedCursor = (Cursor) parent.getItemAtPosition(position);
		vendorProducts.putExtra(VendorProductsActivity.vendorIdKey,
				selectedCursor.getInt(selectedCursor.getColumnIndex("vendor_id")));
		vendorProducts.putExtra(VendorProductsActivity.vendorNameKey,
				selectedCursor.getString(selectedCursor.getColumnIndex("name")));
		startActivity(vendorProducts);
	}
}
