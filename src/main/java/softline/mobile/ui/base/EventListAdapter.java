/*
 * Adapts a list of lists to a pinned-header sectioned list. The last inner list holds one header
 * item per section, and the inner list at index i holds the events of section i. The section count
 * therefore comes from the size of that last list. Row views show an event's title and time, with
 * a divider between rows. Header views show the header title, and only the first section shows the
 * mskTimeInfo view. setSections swaps the data and refreshes the list.
 */
package softline.mobile.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import softline.mobile.R;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class EventListAdapter extends SectionedBaseAdapter {

    // Lists of events per section; the last list holds the section headers.
    protected List sections;

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getEvent(groupPosition, childPosition);
    }

    final EventListFragment owner;

    public EventListAdapter(EventListFragment owner, List sections) {
        super();
        this.owner = owner;
        this.sections = sections;
    }

    public EventListAdapter(EventListFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both positions must lie within the outer list and the chosen inner list, or the List lookup
     * throws.
     */
    public EventItem getEvent(int groupPosition, int childPosition) {
        return (EventItem) ((List) sections.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // With sections [[e1,e2],[e3],[h1,h2]] this returns 2, the size of the header list, not
        // the outer size 3. A null sections list gives 0.
        return sections != null ? ((List) (sections.get(sections.size()
                - 1))).size() : 0;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        return sections != null ? ((List) (sections.get(groupPosition)))
                .size() : 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getItemView(int groupPosition, int childPosition,
                            View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one, and otherwise inflates the event row layout
        // without attaching it to a parent.
        LinearLayout groupView =
                (LinearLayout) (convertView !=
                        null ? convertView : ((LayoutInflater)
                        parent.getContext().getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.event_list_item, null));

        TextView textView = (TextView) groupView
                .findViewById(R.id.eventListItemTitleTextView);
        textView.setText(((EventItem) ((List) (sections
                .get(groupPosition))).get(childPosition)).getTitle());

        TextView timeView = (TextView) groupView
                .findViewById(R.id.eventListItemTimeTextView);
        timeView.setText(((EventItem) ((List) (sections
                .get(groupPosition))).get(childPosition)).getTime());

        View divider = groupView.findViewById(R.id.eventListDivider);
        // In a section of 3 events, children 0 and 1 show the divider and child 2, the last one,
        // hides it.
        if (childPosition < getCountForSection(groupPosition) - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        return groupView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getSectionHeaderView(int groupPosition, View convertView,
                                     ViewGroup parent) {
        LinearLayout groupView = (LinearLayout) (convertView != null
                ? convertView : ((LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.event_list_section, null));
        TextView textView = (TextView) groupView
                .findViewById(R.id.eventMonthNameTextView);

        textView.setText(((EventItem) ((List) (sections
                .get(sections.size() - 1))).get(groupPosition)).getTitle());

        // If the stub view is no longer found in this header, mskTimeInfoText is made visible
        // directly instead.
        if (groupPosition == 0) {
            View view = groupView.findViewById(R.id.mskTimeInfoStub);

            if (view != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                groupView.findViewById(R.id.mskTimeInfoText)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            // A recycled header may still carry the visible text from section 0, so every other
            // section hides it when it is present.
            View mskTimeInfoText = groupView.findViewById(R.id.mskTimeInfoText);
            if (mskTimeInfoText != null) {
                mskTimeInfoText.setVisibility(View.GONE);
            }
        }

        return groupView;
    }

    public void setSections(List sections) {
        // notifyDataSetChanged makes the list redraw its sections and rows from the new data.
        this.sections = sections;
        notifyDataSetChanged();
    }
}
