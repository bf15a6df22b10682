/*
 * Passes every scroll position change, after ScrollView's own handling, to the single listener set
 * with setScrollChangeListener. Setting another listener replaces the first, and null turns
 * reporting off.
 */
package softline.mobile.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports each scroll change to one listener (View's own scroll listener needs
 * API 23).
 */
public class TrackableScrollView extends ScrollView {

    public interface ScrollChangeListener {

        /**
         * x and y are the new scroll offsets in pixels; oldX and oldY are the offsets before this
         * change.
         */
        void onScrollChanged(TrackableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    protected ScrollChangeListener scrollChangeListener;

    public TrackableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
