/*
 * Webinar event list built on the inherited EventListFragment code, using loader id 2. Its query
 * is the base date selection plus an optional vendor_id condition. setVendorId changes the vendor
 * and restarts or starts the loader; when no activity is attached yet, the load is deferred to
 * onCreateView.
 */
package softline.mobile.ui.event;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import softline.mobile.ui.base.EventListFragment;

public class WebinarVendorListFragment extends EventListFragment {

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        showCursor(loader, (Cursor) object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees webinar mode there.
        webinar = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getVendorKey() {
        return "vendor_id_webinar";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadPending is set by setVendorId when no activity was attached. The deferred load runs here,
        // once the view exists.
        if (loadPending) {
            initLoader();
            loadPending = false;
        }
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void addListHeaderFooter(LayoutInflater lInflater, ListView lView) {
        super.addListHeaderFooter(lInflater, lView);
    }

    @Override
    protected int getFooterCount() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 2;
    }

    public void showCursor(Loader loader, Cursor cursor) {
        switch (loader.getId()){
            case 2:
                // The first result builds the adapter through applyEvents; later results regroup
                // the rows by period into the existing adapter's sections.
                if (adapter == null) {
                    applyEvents(cursor);
                    listView.setAdapter(adapter);
                    listView.setSelection(listPosition);
                } else {
                    List itemsByPeriod = groupEventsByPeriod(cursor);
                    adapter.setSections(itemsByPeriod);
                }
                setLoading(false);
                restoreScrollPosition();
                restoreScrollIfNeeded();
                // The empty state shows only with zero rows, no vendor filter and no load in
                // progress; with a vendor selected, an empty list is shown without it.
                if (cursor.getCount() == 0 && selectedId == 0 && !loading) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                }
                break;
        }
    }

    @Override
    protected String getSelection() {
        String sel = getDateSelection();
        StringBuilder sb = new StringBuilder();
        sb.append(sel);
        // Vendor 0 means no vendor filter; the condition and its argument are added under the same
        // test, which keeps placeholders and arguments in step.
        if (selectedId > 0)
            sb.append(" and ").append("vendor_id").append("= ? ");
        return sb.toString();
    }

    @Override
    protected String[] getSelectionArgs() {
        List<String> args = buildDateArgs();
        if (selectedId > 0)
            args.add(String.valueOf(selectedId));
        return args.toArray(new String[args.size()]);
    }

    public void setVendorId(int selectedVendorId) {
        selectedId = selectedVendorId;
        loading = false;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            loadPending = true;
            return;
        }
        // An existing loader is restarted so the new vendor selection takes effect; otherwise one
        // is created.
        if (activity.getSupportLoaderManager().getLoader(getLoaderId()) != null) {
            restartLoader();
        } else {
            initLoader();
        }
    }
}
