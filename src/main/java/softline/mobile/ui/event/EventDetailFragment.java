/*
 * Shows one event's details, chosen by the event_item intent extra. onCreateView starts an
 * EventDetailLoadTask, which reads the event row in the background and then calls
 * bindEventDetails. That method fills the header, dates, place and organizers, then either binds
 * the About, Program and Committee sections or, if none is stored, asks EventSync for them.
 * onEventUpdated rereads the row and binds only the sections. Scroll position, current tab and
 * whether the warning dialog is showing are saved in the instance state and restored when the view
 * is rebuilt.
 */
package softline.mobile.ui.event;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import softline.mobile.R;
import softline.mobile.ui.base.BaseFragment;
import softline.mobile.ui.elements.SwipableTabHost;
import softline.mobile.ui.elements.TrackableScrollView;
import softline.mobile.util.DateFormatter;
import softline.mobile.util.EventSync;
import softline.mobile.util.SyncCallback;
import softline.mobile.util.ViewUtils;

public class EventDetailFragment extends BaseFragment implements SyncCallback, EventUpdateListener {

    public static String EVENT_DETAIL_INFO_KEY = "event_detail_info";
    protected static String SCROLL_POS_KEY = "scroll_pos";
    protected static String TAB_POS_KEY = "tab_pos";

    protected String eventId;
    protected View rootView;
    protected int scrollPos;
    protected int tabPos;
    protected String header;
    protected String dateInfo;
    /**
     * Keyed by section index (0 body, 1 program, 2 committee); true marks a section that is
     * missing or empty and so gets no tab.
     */
    SparseBooleanArray emptySections;
    /**
     * Set from the in_webinar intent extra; when true, the first tab is titled with about_webinar.
     */
    protected boolean inWebinar = false;

    protected AlertDialog warningDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        this.rootView = rootView;
        // The load runs asynchronously and its result is delivered on the main thread after this
        // method returns, so scrollPos and tabPos below are restored before bindEventDetails uses
        // them.
        fetchEvent();
        if (savedInstanceState != null) {
            scrollPos = savedInstanceState.getInt(SCROLL_POS_KEY);
            tabPos = savedInstanceState.getInt(TAB_POS_KEY);
            // Reopens the warning dialog that was showing when the state was saved.
            if (savedInstanceState.getBoolean("open_warning_dialog", false))
                showNoInternetWarning();
        }

        inWebinar = getActivity().getIntent().getBooleanExtra("in_webinar", false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Without a view there is no scroll view or tab host to read, so nothing is saved.
        if (getView() == null)
            return;
        ScrollView sv = (ScrollView) rootView.findViewById(R.id.eventDetailScrollView);
        TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabHost);
        state.putInt(SCROLL_POS_KEY, sv.getScrollY());
        state.putInt(TAB_POS_KEY, tabHost.getCurrentTab());
        state.putBoolean("open_warning_dialog", (warningDialog != null)&& warningDialog.isShowing());
        super.onSaveInstanceState(state);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the old activity, so it is dismissed and dropped; the next
        // showNoInternetWarning builds a new one.
        if (warningDialog != null){
            if (warningDialog.isShowing())
                warningDialog.dismiss();
            warningDialog = null;
        }
    }

    protected void showNoInternetWarning(){
        // One dialog instance is built lazily and reused on later calls.
        if (warningDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.no_internet_warning_message_for_registration);
            builder.setNeutralButton(R.string.try_later, null);
            warningDialog = builder.create();
        }
        warningDialog.show();
    }

    protected void fetchEvent() {
        eventId = getActivity().getIntent().getStringExtra("event_item");
        EventDetailLoadTask loadTask = new EventDetailLoadTask(this);
        String[] params = new String[]{this.eventId};
        loadTask.execute(params);
    }

    protected void bindEventDetails(View rootView, Map mainEventInfo) {

        setLoading(false);

        View eventPlaceContainer = rootView.findViewById(R.id.eventPlaceContainer);
        // header and dateInfo are kept for the registration form that EventConfirmClickListener
        // opens.
        header = (String)mainEventInfo.get("header");

        setTextById(rootView, R.id.eventDetailTitleNameTextView, (String)mainEventInfo.get("header"));

        // Dates arrive as strings; a missing or non-numeric value makes Long.parseLong throw.
        long longStart = Long.parseLong((String)mainEventInfo.get("start_date"));
        long longEnd = Long.parseLong((String)mainEventInfo.get("end_date"));

        // The formatted range is inserted into the msk_time_info_extended template and shown as
        // HTML.
        dateInfo = String.format(getString(R.string.msk_time_info_extended), DateFormatter.formatDateRange(longStart, longEnd));
        setHtmlTextViewText(rootView, R.id.eventDateStartTextView, dateInfo);

        String location = (String)mainEventInfo.get("location");
        // The place row is hidden for webinars and for an empty location; for a webinar the
        // location length is never checked, because || stops at the first true operand.
        if((Boolean.parseBoolean((String)mainEventInfo.get("is_webinar"))) || location.length() <= 0) {
            eventPlaceContainer.setVisibility(View.GONE);
        } else {
            setTextById(rootView, R.id.eventPlaceTextView, location);
            eventPlaceContainer.setVisibility(View.VISIBLE);
        }

        String title = getString(R.string.event_organizers_title);
        String subcategory = (String)mainEventInfo.get("providers");
        setSubcategory(rootView, R.id.eventDetailTitleSubcategoryTextView, title, subcategory, R.color.dark_gray_tab_font, android.R.color.black);

        // Sections are not cached yet: fetch them from the server if possible
        if (mainEventInfo.get("body") == null && mainEventInfo.get("committee") == null && mainEventInfo.get("program") == null) {
            // Offline, the spinner is hidden and the no-internet text takes the place of the tabs;
            // the sections are not requested.
            if (isOnline()) {
                setPreloaderVisible(true, R.id.tabsPreloaderProgressBar);
                // The event_id string is converted to an Integer for EventSync; this fragment is
                // its callback, so a failure arrives in onErrorResponse.
                new EventSync(context, this, Integer.valueOf((String)mainEventInfo.get("event_id"))).sync();
            } else {
                setPreloaderVisible(false, R.id.tabsPreloaderProgressBar);
                rootView.findViewById(R.id.eventNoInternetTextView).setVisibility(View.VISIBLE);
            }
        } else {
            bindSections(rootView, mainEventInfo);
        }

        View registrationButton = this.rootView.findViewById(R.id.confirmGoImageButton);
        // Attached only here, after header and dateInfo are set, so the listener never sees them
        // unset.
        registrationButton.setOnClickListener(new EventConfirmClickListener(this));

        TrackableScrollView scrollView = (TrackableScrollView)this.rootView.findViewById(R.id.eventDetailScrollView);
        setupScrollListener(scrollView, this.rootView);
        // Posting delays the scroll until the view has been laid out, so the restored scrollPos is
        // applied against measured content.
        scrollView.post(new ScrollToPositionRunnable(this, scrollView));

        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * computeEmptySections must run before setupTabs, which reads emptySections to decide which
     * tabs to add.
     */
    protected void bindSections(View rootView, Map event) {
        setPreloaderVisible(false, R.id.tabsPreloaderProgressBar);
        computeEmptySections(event);
        setHtmlTextViewText(rootView, R.id.eventAboutTextView, (String)event.get("body"));
        setHtmlTextViewText(rootView, R.id.eventCommitteeTextView, (String)event.get("committee"));
        fillProgramList((String)event.get("program"));
        setupTabs();
    }

    protected void computeEmptySections(Map event){
        String[] sectionNames = new String[]{"body", "program", "committee"};
        // Example: body "", program "[...]" and committee null put true at 0 and 2; index 1 stays
        // absent, which SparseBooleanArray.get reports as false.
        emptySections = new SparseBooleanArray(sectionNames.length);

        for (int index = 0; index < sectionNames.length; index++) {
            String section = (String)event.get(sectionNames[index]);
            if (section == null || section.length() <= 0)
                emptySections.put(index, true);
        }
    }

    protected void setupTabs() {
        SwipableTabHost tabHost = (SwipableTabHost) rootView.findViewById(R.id.tabHost);
        tabHost.setVisibility(View.VISIBLE);
        tabHost.setup();
        // Header i is matched to section i of computeEmptySections and to the view
        // tabEventDetail(i+1), so the string array must follow the order body, program, committee.
        String[] headers = getResources().getStringArray(R.array.event_detail_title_tabs);
        if (inWebinar)
            headers[0] = getString(R.string.about_webinar);

        for (int index = 0; index < headers.length; index++) {
            if (emptySections.get(index))
                continue;
            View tabIndicator = ViewUtils.createTabTitle(headers[index], getActivity().getLayoutInflater());
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("TAB_" + Integer.toString(index)).setIndicator(tabIndicator)
                    .setContent(new EventTabContentFactory(this));
            // Example: index 1 resolves the id named tabEventDetail2 in the app package.
            int id = getResources().getIdentifier("tabEventDetail" + Integer.toString(index + 1), "id", getActivity().getPackageName());
            tabSpec.setContent(id);
            tabHost.addTab(tabSpec);
        }
        tabHost.setOnTabChangedAnimatedListener(new EventTabChangeListener(this, context, tabHost));
        // tabPos counts added tabs, as saved by onSaveInstanceState; any exception is printed and
        // the tab host keeps its current tab.
        try {
            tabHost.setCurrentTab(tabPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the program JSON as an array of arrays and adds one inflated row per entry. Positions
     * 0, 1 and 2 fill the time, title and description views, and a null or absent position hides
     * its view. Example: [["10:00","Opening",null]] adds one row whose description is hidden.
     */
    @SuppressLint("InflateParams")
    private void fillProgramList(String json){
        LinearLayout programContainer = (LinearLayout) rootView.findViewById(R.id.eventProgramListView);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int[] itemTextIds = new int[] {R.id.eventListItemTimeTextView, R.id.eventListItemTitleTextView, R.id.eventListItemDescTextView};
        // A null or empty string adds no rows.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONArray program = new JSONArray(json);
                JSONArray programItem;
                for (int i = 0; i < program.length(); i++) {
                    // Inflated without a parent because the row is added to programContainer just
                    // below.
                    View itemView = inflater.inflate(R.layout.event_detail_program_list_item, null);
                    programItem = (JSONArray)program.get(i);
                    for(int j = 0; j < itemTextIds.length; j++) {
                        TextView contentView = (TextView) itemView.findViewById(itemTextIds[j]);
                        if (!programItem.isNull(j)) {
                            contentView.setText(programItem.getString(j));
                        } else {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    programContainer.addView(itemView);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinished() {
    }

    /**
     * A failed section fetch ends the spinner with the text shown when sections can't be had.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // The response may arrive after the view is gone, and then nothing is touched.
        if (getView() != null) {
            setPreloaderVisible(false, R.id.tabsPreloaderProgressBar);
            rootView.findViewById(R.id.eventNoInternetTextView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventUpdated(int updatedId) {
        // eventId is parsed to compare with the updated id; a refresh task rebinds only the
        // sections, leaving header, dates and the registration listener as they are.
        int thisId = Integer.valueOf(eventId);
        if (thisId == updatedId) {
            EventDetailLoadTask loadTask = new EventDetailLoadTask(this, true);
            String[] params = new String[]{this.eventId};
            loadTask.execute(params);
        }
    }
}
