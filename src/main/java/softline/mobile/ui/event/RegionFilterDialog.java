/*
 * Dialog listing either countries, when parentId is zero, or the regions under parentId, so the
 * user can pick one as a filter. Arguments from newInstance are copied into fields in onCreate.
 * onResume starts loader 3, which merges two provider queries through MultiUriCursorLoader, and
 * onPause destroys it so each resume queries again. The first result builds a SimpleCursorAdapter
 * whose RegionFilterBinder marks selectedFilter; later results replace its cursor. Tapping a row
 * goes through RegionItemClickListener, which closes the dialog and reports the choice to the host
 * activity.
 */
package softline.mobile.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.db.dao.RegionColumns;
import softline.mobile.ui.base.FilterSelectListener;
import softline.mobile.ui.base.RegionFilterBinder;
import softline.mobile.ui.base.RegionFilterFragment;

public class RegionFilterDialog extends RegionFilterFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Zero selects the country list; otherwise it is the id of the country whose regions are
     * listed. The title, the loader queries and the key reported on click all depend on it.
     */
    protected int parentId;

    /**
     * Zero for parentId opens the country list; any other value lists regions under that parent.
     * The webinar flag is stored under "is_webinar" and read back into webinar.
     */
    public static RegionFilterDialog newInstance(int parentId, boolean webinar, long startTime, long endTime, int selectedItem) {
        RegionFilterDialog dialog = new RegionFilterDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_webinar", webinar);
        args.putLong("start_time", startTime);
        args.putLong("end_time", endTime);
        args.putInt("selected_item", selectedItem);
        args.putInt("parent_id", parentId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so parentId stays 0 and countries are
        // listed.
        if (getArguments() != null) {
            this.webinar = getArguments().getBoolean("is_webinar");
            this.startTime = getArguments().getLong("start_time");
            this.selectedFilter = getArguments().getInt("selected_item");
            this.endTime = getArguments().getLong("end_time");
            this.parentId = getArguments().getInt("parent_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.regionFilterTitleTextView)).setText(this.parentId == 0 ? getResources().getText(R.string.country_filter_title) : getResources().getText(R.string.city_filter_title));
        // The click listener reads parentId, webinar and listener from this dialog when a row is
        // tapped.
        this.listView.setOnItemClickListener(new RegionItemClickListener(this));
        setLoading(this.listView, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window title is removed because the layout shows its own title in
        // regionFilterTitleTextView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FilterSelectListener; any other activity makes
        // attaching fail with a ClassCastException.
        try {
            this.listener = (FilterSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click after detaching, which checks for null, reports nothing.
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loader lives in the activity's loader manager, not the fragment's, so it is
        // destroyed here, and id 3 must not be used by another loader in that activity.
        getActivity().getSupportLoaderManager().destroyLoader(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader returns the existing loader for id 3 or creates one through onCreateLoader;
        // forceLoad is needed because MultiUriCursorLoader does not start loading by itself.
        getActivity().getSupportLoaderManager().initLoader(3, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each branch merges two queries, rows of the first uri before rows of the second; name
        // ordering applies within each query, not across them. Country lists bind webinar, startTime,
        // endTime; city lists bind parentId ahead of those three.
        return this.parentId == 0 ? new MultiUriCursorLoader(getActivity(), new Uri[]{RegionContentProvider.countriesEventsJoinUri, RegionContentProvider.countriesUri}, RegionColumns.columns, new String[]{RegionContentProvider.webinarEventFilter(), RegionContentProvider.excludeWebinarRegionsFilter()}, new String[]{String.valueOf(this.webinar), String.valueOf(this.startTime), String.valueOf(this.endTime)}, "name") : new MultiUriCursorLoader(getActivity(), new Uri[]{RegionContentProvider.eventsJoinWithCountUri, RegionContentProvider.regionUri}, RegionColumns.columns, new String[]{RegionContentProvider.parentWebinarFilter(), RegionContentProvider.regionSelectionNotWebinar()}, new String[]{String.valueOf(this.parentId), String.valueOf(this.webinar), String.valueOf(this.startTime), String.valueOf(this.endTime)}, "name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showRegionCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list no longer reads from the one the loader is
        // releasing.
        this.adapter.swapCursor(null);
    }

    public void showRegionCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            // Only loader 3 is expected; results for any other id are ignored.
            case 3:
                // The adapter, its binder and the starting scroll position are set up once; later
                // loads only swap in the new cursor.
                if (this.adapter == null) {
                    createRegionAdapter(data);
                    this.adapter.setViewBinder(new RegionFilterBinder(this, "region_id", "name", this.selectedFilter));
                    this.listView.setAdapter(this.adapter);
                    this.listView.setSelection(this.listPosition);
                } else {
                    this.adapter.swapCursor(data);
                }
                setLoading(this.listView, false);
                return;
            default:
                return;
        }
    }

    protected void createRegionAdapter(Cursor data) {
        // Binds only the name column to filterListItemTextView; flag 0 registers no content
        // observer, so the list changes only through new loads.
        this.adapter = new SimpleCursorAdapter(getActivity(), R.layout.filter_list_item, data, new String[]{"name"}, new int[]{R.id.filterListItemTextView}, 0);
    }
}
