/*
 * Lists seminar or webinar events for the next three months, grouped into period sections that
 * each get an upper-cased month-name header. A CursorLoader over the event content provider
 * supplies the rows, sorted by start date and joined with vendors when a vendor is selected.
 * applyEvents turns a cursor into sections through groupEventsByPeriod and hands them to
 * EventListAdapter. The list has one non-selectable header row, so onItemClick shifts positions by
 * one before asking the adapter. When there are no events, showEmptyState swaps the list for a
 * layout with contact text and an email link. The scroll position and vendor id are kept in both
 * fields and the bundle.
 */
package softline.mobile.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import softline.mobile.R;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.dao.EventColumns;
import softline.mobile.ui.event.EventDetailActivity;
import softline.mobile.util.DateFormatter;
import softline.mobile.util.ViewUtils;

public abstract class EventListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * buildPeriodBoundaries yields five boundaries. The forward search stops at index
     * PERIOD_COUNT, so periodIndex stays within 1 to 4 and the last period, which ends three
     * months from now, can still be reached.
     */
    protected static int PERIOD_COUNT = 4;
    protected ListView listView;
    protected View emptyLayout;
    protected EventListAdapter adapter;
    /**
     * First visible row, saved in onSaveInstanceState and used by restoreScrollIfNeeded.
     */
    protected int listPosition = 0;
    /**
     * Selected vendor id. Any value above 0 switches the loader to the vendors join URI.
     */
    protected int selectedId = 0;
    protected boolean loadPending = false;
    protected boolean loading = false;
    protected boolean webinar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restore the previous state
        if (savedInstanceState != null) {
            // The key comes from the subclass, so each event list keeps its own selected vendor in
            // the bundle.
            selectedId = savedInstanceState.getInt(getVendorKey());
            listPosition = savedInstanceState.getInt("list_position", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    protected void addListHeaderFooter(LayoutInflater layoutInflater, ListView listView) {
        View headerView = layoutInflater.inflate(R.layout.catalog_list_header, null);
        // The header row is not selectable and shifts every adapter position by one, which
        // onItemClick undoes.
        listView.addHeaderView(headerView, null, false);
        View footerView = layoutInflater.inflate(R.layout.load_list_footer, null);
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View returnView = layoutInflater.inflate(R.layout.fragment_seminar, viewGroup, false);
        listView = (ListView) returnView.findViewById(R.id.seminarsList);
        addListHeaderFooter(layoutInflater, listView);
        initListView(listView, returnView, new EventListListener(this));
        listView.setOnItemClickListener(this);
        // A fresh adapter for each view. onDestroyView drops it, and applyEvents creates one again
        // if data arrives while it is null.
        adapter = new EventListAdapter(this);
        listView.setAdapter(adapter);
        return returnView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in the field too, so a retained instance can restore the scroll without the
        // bundle. Without a view (destroyed while on the back stack) the last position is kept.
        if (listView != null) {
            listPosition = listView.getFirstVisiblePosition();
        }
        outState.putInt("list_position", listPosition);
        outState.putInt(getVendorKey(), selectedId);
    }

    protected abstract String getVendorKey();

    /**
     * Clean up references if needed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its views, so the references are released. showEmptyState
        // and hideEmptyState use emptyLayout as the sign that the empty views exist.
        listView = null;
        emptyLayout = null;
        clearAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void clearAdapter() {
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Subtracts one for the list header: list position 1 is the adapter's item 0. Section
        // header rows open nothing.
        int realPosition = position - 1;
        int section = adapter.getSectionIndex(realPosition);
        int positionInSection = adapter.getPositionInSection(realPosition);
        if (!adapter.isHeader(realPosition)) {
            EventItem eventItem = adapter.getEvent(section, positionInSection);
            Intent detailActivityIntent = new Intent(context, EventDetailActivity.class);
            detailActivityIntent.putExtra("event_item", Integer.toString(eventItem.getId()));
            String[] fallbackTitles = getResources().getStringArray(R.array.title_activity_seminar_detail);
            // The first title in the array is for seminars and the second for webinars.
            detailActivityIntent.putExtra("event_name", !webinar ? fallbackTitles[0] : fallbackTitles[1]);
            detailActivityIntent.putExtra("in_webinar", webinar);
            // The activity starts the detail screen, so the result goes to the activity rather
            // than to this fragment.
            getActivity().startActivityForResult(detailActivityIntent, 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Clears the adapter's sections before the new query, so old rows are not shown while it
        // runs.
        setReloading(true);
        Uri uri = null;
        if (selectedId > 0) {
            uri = EventContentProvider.vendorsJoinUri;
        } else {
            uri = EventContentProvider.eventsUri;
        }
        // The rows are sorted by start_date, which groupEventsByPeriod depends on because it only
        // moves forward through the periods.
        return new CursorLoader(getActivity(), uri, EventColumns.columns,
                getSelection(), getSelectionArgs(), "start_date");
    }

    protected abstract String[] getSelectionArgs();

    protected abstract String getSelection();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected String getDateSelection() {
        // The three placeholders match the order of buildDateArgs: now, three months ahead, and
        // the webinar flag.
        return "start_date >= ? and end_date <= ? and is_webinar = ?";
    }

    protected List buildDateArgs() {
        long now = System.currentTimeMillis();
        long rangeEnd = ViewUtils.plusThreeMonths(now);
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(now));
        args.add(String.valueOf(rangeEnd));
        // String.valueOf(boolean) produces the text true or false, and that text is what is bound
        // to is_webinar.
        args.add(String.valueOf(webinar));
        return args;
    }

    @Override
    public void setReloading(boolean reloading) {
        super.setReloading(reloading);
        if (reloading) {
            adapter.setSections(null);
        }
    }

    protected void restoreScrollPosition() {
        listView.requestFocusFromTouch();
        listView.setSelection(listPosition);
        listView.clearFocus();
    }

    protected void restoreScrollIfNeeded() {
        // Position 0 is already the top of the list, so only a later row needs the focus and
        // selection steps.
        if (listPosition > 0) {
            restoreScrollPosition();
        }
    }

    // Period boundaries used to group events into sections.

    protected long[] buildPeriodBoundaries() {
        // Index 0 is now and the last index is plusThreeMonths(now); the loop fills only the three
        // in between.
        long[] periodBoundaries = new long[]{System.currentTimeMillis(), 0, 0, 0, ViewUtils.plusThreeMonths(System.currentTimeMillis())};

        // Each inner boundary is computed from the one before it, plus 2 ms, through
        // DateFormatter.endOfMonth, so indexes 1 to 3 must be filled in order.
        for (int i = 1; i < periodBoundaries.length - 1; i++) {
            periodBoundaries[i] = DateFormatter.endOfMonth(periodBoundaries[i - 1] + 2);
        }
        return periodBoundaries;

    }

    protected void applyEvents(Cursor cursor) {
        // The result holds the event sections followed by one final list of headers. Both branches
        // leave the adapter holding that structure.
        List<List<EventItem>> sections = groupEventsByPeriod(cursor);
        if (adapter == null) {
            adapter = new EventListAdapter(this, sections);
        } else {
            adapter.setSections(sections);
        }
    }

    protected String formatPeriod(long startMillis, long endMillis) {
        return DateFormatter.formatDateRange(startMillis, endMillis);
    }

    public List groupEventsByPeriod(Cursor cursor) {
        List<List<EventItem>> sectionList = new ArrayList<List<EventItem>>();
        List<EventItem> section = new ArrayList<EventItem>();
        List<EventItem> headers = new ArrayList<EventItem>();
        long[] periodBoundaries = buildPeriodBoundaries();
        // Whatever row the cursor was left on, even past its last row by an earlier pass, it is moved
        // back before the first, so the loop reads every row.
        cursor.moveToPosition(-1);
        // periodIndex names the period running from boundaries[periodIndex-1], exclusive, to
        // boundaries[periodIndex], inclusive. It starts at the first period and never moves back.
        int periodIndex = 1;
        while (cursor.moveToNext()) {
            long startDateValue = cursor.getLong(cursor.getColumnIndex("start_date"));
            EventItem item = new EventItem(
                    cursor.getInt(cursor.getColumnIndex("event_id")),
                    cursor.getString(cursor.getColumnIndex("header")),
                    formatPeriod(
                            startDateValue,
                            cursor.getLong(cursor.getColumnIndex("end_date"))),
                    startDateValue, cursor);
            if (startDateValue > periodBoundaries[periodIndex - 1] && startDateValue <= periodBoundaries[periodIndex]) {
                section.add(item);
            } else {
                // A start date outside the current period closes the section being built, if it
                // has any items, before the search moves on.
                if (section.size() > 0) {
                    sectionList.add(section);
                    section = new ArrayList<EventItem>();
                }
                boolean outside = true;
                // Steps forward until the start date falls inside a period or periodIndex reaches
                // PERIOD_COUNT. For rows in periods 1, 1 and 3, the first two share a section; the
                // third closes it, steps from 1 to 3 and starts a new section.
                while (outside && periodIndex < PERIOD_COUNT) {
                    outside = startDateValue < periodBoundaries[periodIndex - 1] || startDateValue >= periodBoundaries[periodIndex];
                    if (outside) {
                        periodIndex++;
                    }
                }
                // Checks again with the period where the search stopped. A row that fits no
                // period, such as one starting before now or after the last boundary, is dropped.
                if (startDateValue > periodBoundaries[periodIndex - 1] && startDateValue <= periodBoundaries[periodIndex]) {
                    section.add(item);
                }
            }
        }

        // Adds the section still open when the cursor runs out.
        if (section.size() > 0) {
            sectionList.add(section);
            section = new ArrayList<EventItem>();
        }

        // One header per section, taken from the month of that section's first event and
        // upper-cased with the Russian locale constant. For n sections the returned list holds n +
        // 1 entries, and the last one holds the headers, not events.
        for (int i = 0, count = sectionList.size(); i < count; i++) {
            headers.add(new EventItem(DateFormatter.monthName(sectionList.get(i).get(0).getTimestamp())
                    .toUpperCase(DateFormatter.RUSSIAN_LOCALE)));
        }
        sectionList.add(headers);
        return sectionList;
    }

    /**
     * The first call fills in the stub views and stores emptyLayout; later calls only switch
     * visibility.
     */
    protected void showEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            View emptyStateView = getView();
            if (emptyStateView != null) {
                View stub = emptyStateView.findViewById(R.id.eventsEmptyStub);
                if (stub != null) {
                    stub.setVisibility(View.VISIBLE);
                    TextView contentTxt = (TextView) emptyStateView.findViewById(R.id.eventsEmptyTitleTextView);
                    // The title is formatted in place, with the word for webinars or seminars in
                    // its placeholder. This happens only once per view, because afterwards
                    // emptyLayout is set and the first branch is taken.
                    contentTxt.setText(String.format(contentTxt.getText().toString(), webinar ? getString(R.string.webinars) : getString(R.string.seminars)));
                    ViewUtils.setHtmlTextById(R.string.seminars_empty_contacts, emptyStateView, R.id.eventsEmptyContentTextView, R.string.seminars_empty_contacts_no_phone_link);
                    TextView emailTxt = (TextView) emptyStateView.findViewById(R.id.eventsEmptyEmailTextView);
                    emailTxt.setText(Html.fromHtml(getString(R.string.seminars_empty_email)));
                    emailTxt.setOnClickListener(new EmailClickListener(this));
                    listView.setVisibility(View.GONE);
                    emptyLayout = emptyStateView.findViewById(R.id.eventsEmptyLayout);
                }
            }

        }
    }

    /**
     * Does nothing until showEmptyState has set emptyLayout.
     */
    protected void hideEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
