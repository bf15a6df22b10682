/*
 * Acts as a scroll listener. When ProductScrollListener asks for more rows, it starts a
 * LoadPageTask for the page after currentPage and marks loading.
 */
package softline.mobile.ui.base;

public class LoadNextPageTask extends ProductScrollListener {
    final BaseProductsFragment fragment;

    public LoadNextPageTask(BaseProductsFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    protected void loadNextPage() {
        fragment.createLoadTask().execute(fragment.currentPage + 1);
        loading = true;
    }
}
