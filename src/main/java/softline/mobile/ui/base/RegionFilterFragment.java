/*
 * Base dialog for choosing a region filter. onCreateView inflates the layout through a themed
 * inflater, makes the cancel button cancel the dialog, restores the saved list position and hides
 * the preloader. Subclasses fill the list, and they can use setLoading to swap the preloader in
 * place of a given view and back.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import softline.mobile.R;

public abstract class RegionFilterFragment extends DialogFragment {

    protected ListView listView;
    protected int listPosition = 0;
    protected android.support.v4.widget.SimpleCursorAdapter adapter;
    public FilterSelectListener listener;
    protected long startTime;
    protected long endTime;
    protected int selectedFilter;
    public boolean webinar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater comes from a ContextThemeWrapper, so the dialog's views use the custom
        // theme rather than the activity's theme.
        LayoutInflater layoutInflater = (LayoutInflater) new ContextThemeWrapper(getActivity(), R.style.Theme_FragmentCustomTheme).getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fragment_region_filter, container, false);

        view.findViewById(R.id.regionFilterCancelButton).setOnClickListener(new CancelClickListener(this));

        listView = (ListView) view.findViewById(R.id.regionFilterListView);

        if (savedInstanceState != null) {
            // On a fresh start, with no saved state, listPosition keeps its default of 0.
            listPosition = savedInstanceState.getInt("list_position", 0);
        }

        view.findViewById(R.id.preloaderContainer).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the first visible row under the same key that onCreateView reads back. It needs
        // the listView that onCreateView assigned.
        outState.putInt("list_position", listView.getFirstVisiblePosition());
    }

    public void setLoading(View view, boolean isLoading) {
        // Without a fragment view, nothing changes, including the passed view. setLoading(list,
        // true) shows the preloader and hides the list, and false reverses this.
        View thisView = getView();

        if (thisView != null) {
            if (isLoading) {
                thisView.findViewById(R.id.preloaderContainer).setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            } else {
                thisView.findViewById(R.id.preloaderContainer).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
