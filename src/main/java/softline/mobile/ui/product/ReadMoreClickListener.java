/*
 * Holds the fragment it was built with and calls its toggleDescription on every click, whatever
 * view was clicked.
 */
package softline.mobile.ui.product;

import android.view.View;

/**
 * Toggles the product description on each click.
 */
class ReadMoreClickListener implements View.OnClickListener {

	final ProductDetailFragment fragment;

	ReadMoreClickListener(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.toggleDescription();
	}
}
