/*
 * Lists seminars from a cursor loader, filtered by a date range plus an optional region and
 * vendor. Filters come in through applyFilter; when the fragment has no activity yet, the load
 * waits until the view is created. No query runs until a positive region id is set, because both
 * loader entry points check for it. The region id is kept across recreation in the saved state.
 */
package softline.mobile.ui.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import softline.mobile.ui.base.EventListFragment;

public class VendorListFragment extends EventListFragment implements AdapterView.OnItemClickListener {

    /**
     * Region id; a value of 0 or less means no region filter and also blocks loading.
     */
    int regionId = 0;

    public VendorListFragment() {
        super();
    }

    @Override
    public void onLoadFinished(Loader objectLoader, Object o) {
        showCursor(objectLoader, (Cursor) o);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the list as seminars rather than webinars; it is set before super.onCreate runs.
        webinar = false;

        if (savedInstanceState != null) {
            // Restored here and again in onCreateView, both times from the same key.
            regionId = savedInstanceState.getInt("region_id_ret");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getVendorKey() {
        return "vendor_id_seminar";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            regionId = savedInstanceState.getInt("region_id_ret");
        }
        // applyFilter sets loadPending when it runs without an activity. The deferred load starts here
        // once the view exists, and runs only once.
        if (loadPending) {
            initLoader();
            loadPending = false;
        }
        return v;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void addListHeaderFooter(LayoutInflater inflater, ListView listView) {
        super.addListHeaderFooter(inflater, listView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public int getLoaderId() {
        // Loader id 1 is also the only id that showCursor handles.
        return 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("region_id_ret", regionId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected String getSelection() {
        // Each optional clause adds a ? placeholder whose value getSelectionArgs appends in the
        // same order, so both methods must test the same conditions. Example: regionId 12 with
        // selectedId 0 gives the date selection plus region_id = ?, and the arguments are the date
        // values followed by "12".
        String dateSelection = getDateSelection();

        StringBuilder sb = new StringBuilder();
        sb.append(dateSelection);

        if (regionId > 0) {
            sb.append(" and ").append("region_id").append(" = ? ");
        }
        if (selectedId > 0) {
            sb.append(" and ").append("vendor_id").append("= ? ");
        }

        return sb.toString();
    }

    @Override
    protected String[] getSelectionArgs() {
        List<String> args = buildDateArgs();
        if (regionId > 0) {
            args.add(String.valueOf(regionId));
        }
        if (selectedId > 0) {
            args.add(String.valueOf(selectedId));
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    protected void restartLoader() {
        // Without a positive region id, no query is restarted or started.
        if (regionId > 0) {
            super.restartLoader();
        }
    }

    @Override
    protected void initLoader() {
        if (regionId > 0) {
            super.initLoader();
        }
    }

    public void showCursor(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                // For a non-empty cursor, the adapter is built the first time; after that only its
                // grouped sections are replaced, and the list keeps the same adapter.
                if (cursor.getCount() > 0) {
                    hideEmptyState();
                    if (adapter == null) {
                        applyEvents(cursor);
                        listView.setAdapter(adapter);
                    } else {
                        List<Object> result = groupEventsByPeriod(cursor);
                        adapter.setSections(result);
                        refreshSelection(false);
                    }
                    restoreScrollPosition();
                } else if (!loading) {
                    showEmptyState();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores both ids, then defers the load, restarts an existing loader, or starts a new one.
     * loading is cleared first so that an empty result can show the empty state. Example:
     * applyFilter(0, 5) stores vendor 5 but loads nothing, because the region is 0.
     */
    public void applyFilter(int cityId, int vendorId) {
        regionId = cityId;
        selectedId = vendorId;
        FragmentActivity activity = getActivity();
        loading = false;
        if (activity == null) {
            loadPending = true;
        } else if (activity.getSupportLoaderManager().getLoader(getLoaderId()) != null) {
            restartLoader();
        } else {
            initLoader();
        }
    }
}
