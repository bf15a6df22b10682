/*
 * Drives paging of a product list while it scrolls. A grown item count marks the arrival of the
 * page being waited for and advances the fragment's currentPage. loadNextPage is called once the
 * visible rows pass the end of the pages loaded so far.
 */
package softline.mobile.ui.base;

import android.widget.AbsListView;

public abstract class ProductScrollListener extends BaseScrollListener {

    protected int prevTotal = 0;
    protected boolean loading = false;

    final ProductListFragment fragment;

    public ProductScrollListener(ProductListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVis, int visCount, int totalCount) {
        super.onScroll(absListView, firstVis, visCount, totalCount);

        // A grown item count means the requested page has arrived.
        if (loading) {
            if (totalCount > prevTotal) {
                loading = false;
                prevTotal = totalCount;
                fragment.currentPage++;
            }
        }

        // With pageSize 20 and currentPage 0, loadNextPage is called once firstVis + visCount
        // exceeds 20. These counts include the list's header row.
        if (!loading && (firstVis + visCount) > (ProductListFragment.pageSize * (fragment.currentPage + 1))) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    protected abstract void loadNextPage();
}
