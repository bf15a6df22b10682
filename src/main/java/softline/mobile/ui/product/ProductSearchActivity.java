/*
 * Runs product searches. A search intent sets the query, titles the action bar and either adds a
 * results fragment or re-runs the search in the one already present. When no matches are reported,
 * a no-results fragment is added or updated with the query, and showing results again hides it.
 * Both fragments share the mainSearchContainter view and are found again by tag. The query is
 * saved, so a recreated activity restores only the title without searching again.
 */
package softline.mobile.ui.product;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import softline.mobile.R;
import softline.mobile.ui.base.BaseSearchActivity;

public class ProductSearchActivity extends BaseSearchActivity implements SearchProductsListener{
	protected static String searchStringKey = "search_string";
	protected String searchQuery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		initLayout();
		Intent intent = getIntent();
		// Only a fresh start handles the intent. After recreation the fragment manager restores
		// the fragments itself, so only the title is rebuilt from the saved query.
		if (savedInstanceState == null) {
			handleSearchIntent(intent);
		} else {
			searchQuery = savedInstanceState.getString(searchStringKey);
			setSearchTitle(searchQuery);
		}
	}

	@Override
	public boolean onPredictionSelected(int position) {
		boolean result = super.onPredictionSelected(position);
		// After a prediction is chosen, focus moves to the results container.
		findViewById(R.id.mainSearchContainter).requestFocus();
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean superResult = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_actions, menu);
		setupSearchMenu(menu);
		return superResult;
	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
		handleSearchIntent(intent);
	} 
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_product_searchable);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The query is kept so onCreate can restore the title after recreation.
		outState.putString(searchStringKey, searchQuery);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void setSearchTitle(String query){
		actionBar.setTitle(String.format(getString(R.string.search_performed_title), query));
	}

	public void showSearchResults(String query) {
		setSearchTitle(query);
		// Looking both fragments up by tag keeps repeated searches from adding duplicates. An
		// existing results fragment is reused by calling its search method.
		Fragment searchResults = getSupportFragmentManager().findFragmentByTag(SearchProductsFragment.FRAGMENT_TAG);
		Fragment noResults = getSupportFragmentManager().findFragmentByTag(SearchNoResultsFragment.TAG); 
		// The no-results view is hidden before new results are shown.
		if(noResults != null)
			((SearchNoResultsFragment) noResults).hide();
		if(searchResults == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.mainSearchContainter, SearchProductsFragment.newInstance(query), SearchProductsFragment.FRAGMENT_TAG)
			.commit();
		} else ((SearchProductsFragment) searchResults).search(query);
	}
	
	public void showSuggestions(String query) {
		// The first empty search adds the no-results fragment; later ones only pass it the new
		// query.
		Fragment noResults = getSupportFragmentManager().findFragmentByTag(SearchNoResultsFragment.TAG);
		if(noResults == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.mainSearchContainter, SearchNoResultsFragment.newInstance(query), SearchNoResultsFragment.TAG)
			.commit();
		} else ((SearchNoResultsFragment) noResults).showNoResults(query);
	}
	
	protected void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			// When the intent carries no query, the text currently in the search view is used
			// instead.
			if(searchQuery == null)
				searchQuery = searchView.getQuery().toString();
			actionBar.setTitle(String.format(getString(R.string.search_performed_title), searchQuery));
			showSearchResults(searchQuery); 
		}
	}

	@Override
	public void onNoResults(String query) {
		showSuggestions(query);
	}

	@Override
	public void onNetworkUnavailable() {
		showOfflineMessage();
	}
}
