/*
 * Every touch goes through the GestureDetector in dispatchTouchEvent. Its listener turns a
 * horizontal fling that passes the thresholds set in the constructor into setCurrentTab on the
 * neighbouring tab. setOnTabChangedAnimatedListener takes the single tab change listener slot that
 * TabHost has, so it replaces any listener set before.
 */
package softline.mobile.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TabHost;

/**
 * Tab host that switches to the next tab on a fling to the left and to the previous one on a
 * fling to the right. Flings that are more vertical than horizontal are left to the content.
 */
public class SwipableTabHost extends TabHost {

    protected GestureDetector gestureDetector;
    protected int minSwipeDistance;
    protected int minSwipeVelocity;

    public SwipableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Both values are scaled for screen density: four touch slops of sideways travel, and
        // twice the minimum fling speed.
        minSwipeDistance = configuration.getScaledTouchSlop() * 4;
        minSwipeVelocity = configuration.getScaledMinimumFlingVelocity() * 2;
        gestureDetector = new GestureDetector(context, new SwipeListener());
    }

    /**
     * The animator is told of every tab change, with the new tab's index.
     */
    public void setOnTabChangedAnimatedListener(final TabSwitchAnimator listener) {
        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // TabHost has already stored the new tab when this runs, so getCurrentTab returns
                // its index.
                listener.onTabChanged(tabId, getCurrentTab());
            }
        });
    }

    /**
     * Every touch also goes to the gesture detector, even when a child handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean swiped = gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event) || swiped;
    }

    class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            // The detector may pass a null start event, and such a fling is ignored.
            if (start == null || end == null) {
                return false;
            }
            float distanceX = end.getX() - start.getX();
            float distanceY = end.getY() - start.getY();
            // Example: with a 16 px touch slop, the fling must travel at least 64 px, more
            // sideways than vertically, at no less than twice the minimum fling speed.
            if (Math.abs(distanceX) < minSwipeDistance || Math.abs(distanceX) < Math.abs(distanceY)
                    || Math.abs(velocityX) < minSwipeVelocity) {
                return false;
            }
            // A leftward fling, with a negative distanceX, goes to the next tab; a rightward one
            // goes to the previous tab.
            int tab = getCurrentTab() + (distanceX < 0 ? 1 : -1);
            // There is no wrap-around: past the first or last tab, the fling is left unconsumed.
            if (tab < 0 || tab >= getTabWidget().getTabCount()) {
                return false;
            }
            setCurrentTab(tab);
            return true;
        }
    }
}
