/*
 * Dialog that lists vendors to filter events by, loaded from VendorContentProvider with a
 * CursorLoader (id 4) and sorted by name. A fixed default row with vendor id 0 is merged above the
 * loaded vendors, and RegionFilterBinder is given the preselected vendor id. The loader is started
 * in onResume and destroyed in onPause. A tap is handled by VendorItemClickListener, which reports
 * the choice to the host activity.
 */
package softline.mobile.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.db.dao.VendorColumns;
import softline.mobile.db.contentProvider.VendorContentProvider;
import softline.mobile.ui.base.FilterSelectListener;
import softline.mobile.ui.base.RegionFilterBinder;
import softline.mobile.ui.base.RegionFilterFragment;

public class VendorFilterFragment extends RegionFilterFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Region to filter by; ignored for webinars (see getSelectionArgs).
     */
    protected int regionId;

    /**
     * startTime and endTime are stored under the start_time and end_time keys. vendorId becomes the
     * preselected item.
     */
    public static VendorFilterFragment newInstance(boolean webinar, long startTime, long endTime, int regionId, int vendorId){
        VendorFilterFragment fragment = new VendorFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_webinar", webinar);
        args.putLong("start_time", startTime);
        args.putLong("end_time", endTime);
        args.putInt("region_id", regionId);
        args.putInt("selected_item", vendorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // webinar, startTime, endTime and selectedFilter are inherited fields, filled from the
            // arguments written by newInstance.
            webinar = getArguments().getBoolean("is_webinar");
            startTime = getArguments().getLong("start_time");
            endTime = getArguments().getLong("end_time");
            regionId = getArguments().getInt("region_id");
            selectedFilter = getArguments().getInt("selected_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView title = (TextView) v.findViewById(R.id.regionFilterTitleTextView);
        title.setText(getResources().getText(R.string.vendors_filter_title));
        // listView exists only after super.onCreateView, so the click listener is set after that
        // call.
        listView.setOnItemClickListener(new VendorItemClickListener(this));
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FilterSelectListener; any other activity makes
            // attachment fail with a ClassCastException.
            listener = (FilterSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the listener never outlives the activity; VendorItemClickListener checks it
        // for null.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is rebuilt on every resume, so each return to the dialog queries again.
        getActivity().getSupportLoaderManager().initLoader(4, null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        showCursor(loader, (Cursor) object);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader's cursor is about to be closed, so the adapter lets go of it.
        adapter.swapCursor(null);
    }

    public void showCursor(Loader loader, Cursor cursor) {

        switch (loader.getId()){
            case 4:
                // Row 0 is the default row, so list positions are shifted by one against the
                // loaded cursor.
                Cursor newCursor = mergeWithDefault(cursor);
                // On the first result the adapter is built and the saved listPosition is restored;
                // later results only swap the cursor, keeping the binder and scroll.
                if (adapter == null) {
                    createAdapter(newCursor);
                    adapter.setViewBinder(new RegionFilterBinder(this, "vendor_id", "name", selectedFilter));
                    listView.setAdapter(adapter);
                    listView.setSelection(listPosition);
                } else {
                    adapter.swapCursor(newCursor);
                }
                setLoading(listView, false);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The spinner shown here is hidden in showCursor.
        setLoading(listView, true);
        return new CursorLoader(getActivity(),  getContentUri(), getProjection(), getSelection(), getSelectionArgs(), "name");
    }

    // Default row with id 0 shown before the loaded vendors
    protected Cursor createDefaultCursor(){
        String[] vendorCols = new String[] { "_id", "vendor_id", "name"};
        MatrixCursor vendorDefault = new MatrixCursor(vendorCols);
        // Choosing this row reports vendor id 0.
        String[] vendorData = new String[] {"0", "0", getResources().getString(R.string.vendors_default)};
        vendorDefault.addRow(vendorData);
        return vendorDefault;
    }

    protected Cursor mergeWithDefault(Cursor cursor) {
        Cursor defaultCursor = createDefaultCursor();
        // The default cursor comes first, so its row stays at the top of the list.
        return new MergeCursor(new Cursor[]{defaultCursor,cursor});
    }

    protected void createAdapter(Cursor newCursor) {
        // Only the name column is mapped, to filterListItemTextView.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.filter_list_item, newCursor, new String[] { "name" }, new int[] { R.id.filterListItemTextView }, 0);
    }

    /**
     * Static so WebinarVendorLoadTask can use the same URI and projection without an instance.
     */
    public static Uri getContentUri(){
        return VendorContentProvider.vendorsEventsWithCountUri;
    }

    public static String[] getProjection(){
        return VendorColumns.projection;
    }

    public static String getSelection(){
        return "is_top = ? and events.is_webinar = ? and events.region_id = ?";
    }

    public String[] getSelectionArgs() {
        Log.v("vendor args", String.valueOf(regionId));
        // Three values bound, in order, to the three placeholders of getSelection. Webinars force
        // region 0: webinar=true, regionId=5 gives {"false","true","0"}.
        return new String[] {"false", String.valueOf(webinar), String.valueOf(webinar ? 0 : regionId)};
    }
}
