/*
 * Remembers the last tab index it was given. On each change it starts a slide-in on the new tab's
 * content, with the direction taken from comparing the two indexes. It starts from the host's
 * current tab, so notifications that arrive before it is built are never compared.
 */
package softline.mobile.ui.elements;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * Told of each tab change by SwipableTabHost. The new tab's content slides in from the right when
 * moving to a later tab and from the left when moving to an earlier one.
 */
public class TabSwitchAnimator {

    protected final Context context;
    protected final TabHost tabHost;
    /**
     * Updated on every call, even when nothing is animated, so the next direction is judged
     * against the tab actually shown.
     */
    protected int previousTab;

    public TabSwitchAnimator(Context context, TabHost tabHost) {
        this.context = context;
        this.tabHost = tabHost;
        previousTab = tabHost.getCurrentTab();
    }

    public void onTabChanged(String tabId, int position) {
        View currentView = tabHost.getCurrentView();
        // A repeated notice for the same tab, or a tab with no content yet, starts nothing.
        if (currentView != null && position != previousTab) {
            // Example: going from tab 0 to tab 2 gives fromX 1, so the content starts one width to
            // the right and ends in place.
            currentView.startAnimation(createSlideIn(position > previousTab ? 1.0f : -1.0f));
        }
        previousTab = position;
    }

    /**
     * fromX is the start offset in content widths: 1 from the right, -1 from the left.
     */
    protected Animation createSlideIn(float fromX) {
        // Only the X start varies; Y stays at 0 and the end is the view's own position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Uses the platform's short animation time, read from resources on every change.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }
}
