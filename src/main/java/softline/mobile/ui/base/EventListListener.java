/*
 * Scroll listener for EventListFragment that hides the keyboard and writes the first visible row
 * into the fragment's listPosition whenever scrolling settles.
 */
package softline.mobile.ui.base;

import android.widget.AbsListView;

/**
 * Keeps in listPosition the first visible row where the user's scrolling stopped, so a reload of
 * the list (restoreScrollPosition) returns there.
 */
class EventListListener extends BaseScrollListener {

    /**
     * The same object as fragment, typed as EventListFragment to reach listPosition.
     */
    final EventListFragment listFragment;

    EventListListener(EventListFragment fragment) {
        super(fragment);
        listFragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only scrolling by the user ends in SCROLL_STATE_IDLE; setting rows or a selection does not.
        if (scrollState == SCROLL_STATE_IDLE) {
            listFragment.listPosition = view.getFirstVisiblePosition();
        }
    }
}
