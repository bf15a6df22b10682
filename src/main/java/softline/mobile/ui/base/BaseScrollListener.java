/*
 * Base list scroll listener that hides the soft keyboard when the user starts a touch scroll;
 * subclasses that override onScrollStateChanged call super to keep that.
 */
package softline.mobile.ui.base;

import android.widget.AbsListView;

/**
 * Scroll listener of a fragment's list. Starting to scroll the list by touch hides the soft
 * keyboard, e.g. one left open by the action bar's search box.
 */
public abstract class BaseScrollListener implements AbsListView.OnScrollListener {

    final BaseFragment fragment;

    public BaseScrollListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty, so subclasses override only what they use.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            BaseFragment.hideKeyboard(view);
        }
    }
}
