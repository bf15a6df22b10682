/*
 * Shows a nothing-found message for a search string kept in the fragment's arguments.
 * showNoResults and hide toggle the root view's visibility. The visible state is saved so a
 * recreated view returns shown or hidden, and the search string is rewritten into the arguments so
 * the title also survives recreation.
 */
package softline.mobile.ui.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import softline.mobile.R;

public class SearchNoResultsFragment extends Fragment {

	public static String TAG = "SearchNoResultsFragment";
	protected static String NO_RESULT_SHOWN_KEY = "no_result_shown";

	View rootView;

	public static SearchNoResultsFragment newInstance(String search) {
		SearchNoResultsFragment instance = new SearchNoResultsFragment();

		Bundle arguments = new Bundle();
		arguments.putString(ProductSearchActivity.searchStringKey, search);

		instance.setArguments(arguments);

		return instance;
	}

	protected void showTitle(View rootView, String search) {
		TextView title = (TextView) rootView.findViewById(R.id.searchNotFoundTitleTextView);
		title.setText(String.format(getString(R.string.search_not_found_title), search));
	}

	/**
	 * Does nothing while rootView is null, that is, before onCreateView or after onDestroyView.
	 * Storing the search in the arguments lets a recreated view show the latest query.
	 */
	public void showNoResults(String search) {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);

			Bundle arguments = getArguments();
			arguments.putString(ProductSearchActivity.searchStringKey, search);

			showTitle(rootView, search);
		}
	}

	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Records whether the message was visible; onCreateView reads this back to choose between
		// showing the title and hiding the view.
		outState.putBoolean(NO_RESULT_SHOWN_KEY, rootView.getVisibility() == View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_no_results, container, false);

		Bundle arguments = getArguments();
		String search = arguments.getString(ProductSearchActivity.searchStringKey);

		// A fresh start, or a saved state with the message visible, fills in the title. A saved
		// hidden state hides the root view, and the title is then set only by a later
		// showNoResults.
		if (savedInstanceState == null || savedInstanceState.getBoolean(NO_RESULT_SHOWN_KEY)) {
			showTitle(rootView, search);
		} else {
			if (!savedInstanceState.getBoolean(NO_RESULT_SHOWN_KEY)) {
				hide();
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}
}
