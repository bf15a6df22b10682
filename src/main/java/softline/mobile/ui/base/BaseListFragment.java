/*
 * Base list screen fed by one Loader. onActivityCreated calls initLoader, so the activity's
 * LoaderManager, not the fragment's own, keeps the loader under getLoaderId; fragments sharing one
 * activity therefore need different ids. Subclasses supply the LoaderCallbacks that create the
 * loader and fill adapter. initListView records the list, onDestroyView drops both list and
 * adapter, and refreshSelection and setListShown act on whatever list is current.
 */
package softline.mobile.ui.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Fragment showing the rows of one loader, getLoaderId, run by the activity's LoaderManager (so
 * callers can look it up there). The loader starts once the fragment's view and activity exist.
 */
public abstract class BaseListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Null after onDestroyView until a subclass sets a new one; onLoaderReset checks for that.
     */
    protected CursorAdapter adapter;
    protected AbsListView list;
    protected boolean reloading = false;

    public abstract int getLoaderId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoader();
    }

    /**
     * An event list (EventListFragment) takes all its rows at once, so the footer row that it adds
     * (load_list_footer, the product lists' next-page spinner) stays in place but is not drawn.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // list is non-null here only if initListView ran for this view beforehand, since
        // onDestroyView clears it.
        if (list instanceof ListView && ((ListView) list).getFooterViewsCount() > 0) {
            ListAdapter rows = list.getAdapter();
            rows.getView(rows.getCount() - 1, null, list).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
        // The next view gets a new adapter when the loader delivers again.
        clearAdapter();
    }

    /**
     * Starts the loader, or with an existing one delivers its last rows again.
     */
    protected void initLoader() {
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
    }

    /**
     * Drops the loader's rows and loads anew, e.g. for a new selection.
     */
    protected void restartLoader() {
        getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // swapCursor(null) detaches the old cursor without closing it; the loader keeps
            // ownership of it.
            adapter.swapCursor(null);
        }
    }

    protected void clearAdapter() {
        adapter = null;
    }

    public void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    /**
     * Views below the rows, which are not rows themselves.
     */
    protected int getFooterCount() {
        // refreshSelection uses this to keep footers out of the last row index; overriding it
        // changes that count.
        return 1;
    }

    @Override
    protected void initListView(ListView listView, View rootView, AbsListView.OnScrollListener scrollListener) {
        super.initListView(listView, rootView, scrollListener);
        list = listView;
    }

    /**
     * After the rows changed: puts the list on its first row (true), or keeps its first visible
     * row, moved up to the last row when the list got shorter than that.
     */
    protected void refreshSelection(boolean toTop) {
        if (list != null) {
            // With 21 items and 1 footer, lastRow is 19, so a first visible position of 25 after a
            // shrink becomes 19. An empty list gives lastRow -1, which is clamped to 0.
            int lastRow = list.getCount() - getFooterCount() - 1;
            int position = toTop ? 0 : Math.min(list.getFirstVisiblePosition(), Math.max(lastRow, 0));
            list.setSelection(position);
        }
    }

    /**
     * Hides the preloader (R.id.preloaderContainer) once the rows are shown (false), or shows it
     * again (true). Does nothing without a view or in a layout without a preloader.
     */
    protected void setListShown(boolean loading) {
        setLoading(loading);
    }
}
