/*
 * Action-bar product search shared by several screens. setupSearchMenu must run with the inflated
 * menu before any query, since it creates searchView, suggestionsAdapter and predictionRequest,
 * which the callbacks use. Text changes go to predictionRequest, whose cursor comes back through
 * onCursorReady into suggestionsAdapter. Submitting or tapping a suggestion ends in openSearch,
 * which starts ProductSearchActivity with ACTION_SEARCH. The title prefers getExtraTitle over the
 * saved screen title.
 */
package softline.mobile.ui.base;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import softline.mobile.R;
import softline.mobile.ui.product.ProductSearchActivity;
import softline.mobile.util.CursorCallback;
import softline.mobile.util.ProductPredictionRequest;

/**
 * Screen with the product search box of menu search_actions in its action bar. Typed text asks the
 * server for predictions, shown as suggestions; a submitted query or a chosen prediction opens
 * ProductSearchActivity.
 */
public abstract class BaseSearchActivity extends BaseActivity implements CursorCallback,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    protected SearchView searchView;
    protected SimpleCursorAdapter suggestionsAdapter;
    protected ProductPredictionRequest predictionRequest;
    /**
     * Guards initLayout so that a second call does not replace the content view.
     */
    protected boolean layoutInitialized = false;

    /**
     * Sets the content view of setContentLayout once; onCreate calls it, and the subclasses that
     * call it again after super.onCreate keep the views (and layout fragments) already made.
     */
    @Override
    protected void initLayout() {
        if (!layoutInitialized) {
            setContentLayout();
            layoutInitialized = true;
        }
    }

    /**
     * Empty by default; a subclass that does not override it gets no content view.
     */
    protected void setContentLayout() {
    }

    /**
     * Title taken from the starting intent; null keeps the current title.
     */
    protected CharSequence getExtraTitle() {
        return null;
    }

    @Override
    protected CharSequence getTitleText() {
        CharSequence extraTitle = getExtraTitle();
        return extraTitle != null ? extraTitle : super.getTitleText();
    }

    /**
     * Wires the SearchView of the search_actions item already inflated into menu.
     */
    protected void setupSearchMenu(Menu menu) {
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable info comes from ProductSearchActivity's declaration, whichever screen
        // hosts the box.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, ProductSearchActivity.class)));

        // Rows of the prediction cursor: "_id" and the prediction text.
        suggestionsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{ProductPredictionRequest.REQUEST_KEY}, new int[]{android.R.id.text1}, 0);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);

        predictionRequest = new ProductPredictionRequest(getApplicationContext());
        // Prediction cursors come back through onCursorReady on this activity.
        predictionRequest.setCallback(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        openSearch(query);
        // true tells the SearchView the submit is handled, so it fires no search intent of its
        // own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Offline no prediction is asked for; the suggestions keep their last rows.
        if (newText.length() > 0 && isOnline()) {
            predictionRequest.search(newText);
        }
        return true;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        // The previous prediction cursor is closed by changeCursor.
        suggestionsAdapter.changeCursor(cursor);
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // false lets the SearchView treat keyboard selection of a suggestion as usual.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Returning true stops the SearchView from firing its own suggestion intent.
        return onPredictionSelected(position);
    }

    /**
     * A chosen prediction: its text goes into the box and is searched for.
     */
    public boolean onPredictionSelected(int position) {
        Cursor cursor = suggestionsAdapter.getCursor();
        cursor.moveToPosition(position);
        String query = cursor.getString(cursor.getColumnIndex(ProductPredictionRequest.REQUEST_KEY));
        // false only fills the box; the search itself goes through openSearch, not through a
        // submit.
        searchView.setQuery(query, false);
        openSearch(query);
        return true;
    }

    /**
     * ProductSearchActivity is singleTop, so a search from it arrives in its onNewIntent.
     */
    protected void openSearch(String query) {
        // Takes focus off the box before the search screen opens.
        searchView.clearFocus();
        Intent intent = new Intent(this, ProductSearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        startActivity(intent);
    }

    protected void showOfflineMessage() {
        Toast.makeText(this, R.string.no_internet_warning_message_for_products, Toast.LENGTH_LONG).show();
    }
}
