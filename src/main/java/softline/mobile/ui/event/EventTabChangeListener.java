/*
 * Tab-change listener for the event detail tab host; it passes every change straight to
 * TabSwitchAnimator, which receives the context and tab host in the constructor.
 */
package softline.mobile.ui.event;

import android.content.Context;
import android.widget.TabHost;

import softline.mobile.ui.elements.TabSwitchAnimator;

class EventTabChangeListener extends TabSwitchAnimator {

    final EventDetailFragment fragment;

    EventTabChangeListener(EventDetailFragment target, Context context, TabHost host)
    {
        super(context, host);
        fragment = target;
    }

    @Override
    public void onTabChanged(String tabId, int position)
    {
        super.onTabChanged(tabId, position);
    }
}
