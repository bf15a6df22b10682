package softline.mobile.ui.product;

import android.view.View;

/**
 * Toggles the product description on each click.
 */
class ProductDetailFirstClickListener implements View.OnClickListener {

	final ProductDetailFragment fragment;

	ProductDetailFirstClickListener(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.toggleDescription();
	}
}
