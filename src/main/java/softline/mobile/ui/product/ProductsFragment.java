/*
 * Lists the products of one category page by page. Each page URL is built from the shared products
 * path, the thumbnail width, the category id and the page number. Rows are filtered by catalog and
 * type and shown through a ProductsCursorAdapter that shares one ImageLoader.
 */
package softline.mobile.ui.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.toolbox.ImageLoader;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.base.BaseProductsFragment;
import softline.mobile.util.DimensionUtils;
import softline.mobile.image.cache.TwoLevelImageCache;

/**
 * Paged products of one category. The id and name come from ProductActivity's extras and are kept
 * in the base class fields parentId and parentName.
 */
public class ProductsFragment extends BaseProductsFragment {

	final protected int itemType = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getActivity().getIntent();
		// Defaults to 0 when the launching intent has no category id.
		parentId = data.getIntExtra(ProductActivity.categoryIdKey, 0);
		parentName = data.getStringExtra(ProductActivity.categoryNameKey);
		initAdapter();
	}
	
	@Override
	protected Uri buildUrl(int page) {
		Uri.Builder builder = new Uri.Builder();
		// The scheme comes from a string resource. appendEncodedPath takes productsPath as already
		// encoded, while the query values below are encoded by the builder.
		builder.scheme(context.getString(R.string.http));
		// Example: page 3 of category 12 gives a query of widthKey with 35dp converted to pixels,
		// then category_id=12 and page=3.
		builder.appendEncodedPath(productsPath)
		.appendQueryParameter(widthKey,
				String.valueOf(DimensionUtils.dpToPx(context, 35f)))
		.appendQueryParameter(ProductActivity.categoryIdKey, String.valueOf(parentId))
		.appendQueryParameter("page", String.valueOf(page));
		return builder.build();
	}

	@Override
	protected int getListType() {
		return itemType;
	}

	protected void initAdapter(){
		// The adapter gets an ImageLoader on the shared Volley queue over a two-level cache at the
		// app's code path.
		imageLoader = new ImageLoader(CustomApplication.getRequestQueue(), new TwoLevelImageCache(context, context.getPackageCodePath(),
				10485760, IMAGE_COMPRESS_FORMAT, 100));
		adapter = new ProductsCursorAdapter(this, context, R.layout.product_list_item, null, 0, imageLoader);
	}

	@Override
	protected String getSelection() {
		// Selection with two placeholders, one for catalog_id and one for type, which take the
		// arguments bound when the query runs.
		return "catalog_id = ? and type = ?";
	}
	
}
