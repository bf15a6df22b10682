/*
 * Supplies content for the event detail tabs by returning a new empty View, created with the
 * fragment's context, for any tag.
 */
package softline.mobile.ui.event;

import android.view.View;
import android.widget.TabHost;

class EventTabContentFactory implements TabHost.TabContentFactory {

    final EventDetailFragment fragment;

    EventTabContentFactory(EventDetailFragment target)
    {
        fragment = target;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(fragment.context);
    }
}
