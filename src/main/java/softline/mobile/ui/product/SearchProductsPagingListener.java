/*
 * Scroll listener for search results: when the base asks for more, it loads the page after the
 * fragment's current one and sets loading.
 */
package softline.mobile.ui.product;

import softline.mobile.ui.base.ProductScrollListener;

public class SearchProductsPagingListener extends ProductScrollListener  {

	final SearchProductsFragment fragment;

	public SearchProductsPagingListener(SearchProductsFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}

	@Override
	protected void loadNextPage() {
		fragment.loadPage(fragment.currentPage + 1);
		loading = true;
	}
}
