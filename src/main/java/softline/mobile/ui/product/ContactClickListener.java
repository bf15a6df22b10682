/*
 * Holds the fragment it was built with and calls its openContact on every click, whatever view was
 * clicked.
 */
package softline.mobile.ui.product;

import android.view.View;

/**
 * Opens the product detail fragment's contact screen on click.
 */
class ContactClickListener implements View.OnClickListener {

	final ProductDetailFragment fragment;

	ContactClickListener(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.openContact();
	}
}
