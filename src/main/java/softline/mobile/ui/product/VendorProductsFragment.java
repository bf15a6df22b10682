/*
 * Lists one vendor's products page by page, following the category list but keyed on vendor_id.
 * Each page URL carries the thumbnail width, the vendor id, the page number and a fixed type of 0.
 * Rows are shown by the base package's ProductCursorAdapter, which shares one ImageLoader.
 */
package softline.mobile.ui.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.toolbox.ImageLoader;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.base.BaseProductsFragment;
import softline.mobile.ui.base.ProductCursorAdapter;
import softline.mobile.util.DimensionUtils;
import softline.mobile.image.cache.TwoLevelImageCache;

/**
 * Paged products of one vendor. The id and name come from VendorProductsActivity's extras and are
 * kept in parentId and parentName.
 */
public class VendorProductsFragment extends BaseProductsFragment {

	final protected int itemType = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		Intent data = getActivity().getIntent();
		// Defaults to 0 when the launching intent has no vendor id.
		parentId = data.getIntExtra(VendorProductsActivity.vendorIdKey, 0);
		parentName = data.getStringExtra(VendorProductsActivity.vendorNameKey);
		initAdapter();
	}
	
	@Override
	protected Uri buildUrl(int page) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(context.getString(R.string.http));
		// Example: page 2 of vendor 8 gives a query of widthKey with 35dp converted to pixels,
		// then vendor_id=8, page=2 and type=0.
		builder.appendEncodedPath(productsPath)
		.appendQueryParameter(widthKey, String.valueOf(DimensionUtils.dpToPx(context, 35f)))
		.appendQueryParameter(VendorProductsActivity.vendorIdKey, String.valueOf(parentId))
		.appendQueryParameter("page", String.valueOf(page))
		.appendQueryParameter("type", String.valueOf(0));
		return builder.build();
	}

	@Override
	protected int getListType() {
		return itemType;
	}

	protected void initAdapter() {
			imageLoader = new ImageLoader(CustomApplication.getRequestQueue(), new TwoLevelImageCache(context, context.getPackageCodePath(),
					10485760, IMAGE_COMPRESS_FORMAT, 100));
			// Unlike the category list's adapter, this one is built without a reference to the
			// fragment.
			adapter = new ProductCursorAdapter(context, R.layout.product_list_item, null, 0, imageLoader);
	}

	@Override
	protected String getSelection() {
		// Selection with two placeholders, one for vendor_id and one for type, which take the
		// arguments bound when the query runs.
		return "vendor_id = ? and type = ?";
	}
}
