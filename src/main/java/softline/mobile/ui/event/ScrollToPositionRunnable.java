/*
 * Scrolls the event detail scroll view to the fragment's scrollPos; the field is read when the
 * runnable runs, so the value restored in onCreateView is used.
 */
package softline.mobile.ui.event;

import softline.mobile.ui.elements.TrackableScrollView;

class ScrollToPositionRunnable implements Runnable {

    final EventDetailFragment fragment;
    final TrackableScrollView scrollView;

    ScrollToPositionRunnable(EventDetailFragment target, TrackableScrollView view)
    {
        fragment = target;
        scrollView = view;
    }
    @Override
    public void run() {
        scrollView.scrollTo(0, fragment.scrollPos);
    }
}
