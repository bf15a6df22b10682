/*
 * Robolectric tests of product search. They cover predictions in the action bar's SearchView, the
 * results screen with its pages, the not-found state, paging while offline, and term highlighting.
 * A search is driven the way the framework delivers it: an ACTION_SEARCH intent carrying
 * SearchManager.QUERY. The test either builds a ProductSearchActivity with that intent or hands it
 * to a running one through ActivityController.newIntent. Results are checked once no footer
 * remains and the adapter holds the header plus the expected rows.
 */
package softline.mobile.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.R;
import softline.mobile.util.ViewUtils;

/** The action bar's search box, predictions, paged results, no results, offline paging. */
public class SearchTest extends ServerTest {
    static SearchView searchBox(Activity screen) {
        // Reads the search item's action view from the options menu recorded for the activity, so
        // the activity must already be set up.
        return (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    Intent nextActivity() {
        // Does not wait. When no activity was started, next is null and the following line throws
        // NullPointerException.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    ActivityController<ProductSearchActivity> openSearch(String query) {
        Intent intent = new Intent(app, ProductSearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(ProductSearchActivity.class, intent).setup();
    }

    static ListView results(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.productListView);
        // One header row above the results; a footer row while a page loads.
        assertTrue(Harness.pump(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == rows + 1, 10000));
        return list;
    }

    /** Scrolls to the end of the list, where the paging listener asks for the next page. */
    static void scrollToEnd(ListView list) {
        // Selecting the last position, the footer while a page is pending, brings the list's end
        // into view. The 300 ms pump lets the next page be asked for.
        list.setSelection(list.getCount() - 1);
        Harness.pump(300);
    }

    @Test
    public void typedTextGivesPredictionsAndSearchListsPagedResults() {
        Intent start = new Intent(app, ProductActivity.class).putExtra(ProductActivity.categoryIdKey, 1)
                .putExtra(ProductActivity.categoryNameKey, "Software");
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, start).setup().get();
        SearchView box = searchBox(screen);
        // Without submitting, the new text only asks for predictions. For "wind" five are
        // expected.
        box.setQuery("wind", false);
        CursorAdapter suggestions = box.getSuggestionsAdapter();
        assertTrue(Harness.pump(() -> suggestions.getCount() == 5, 10000));
        Cursor rows = suggestions.getCursor();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            // Column 1 holds the predicted text, compared case-insensitively.
            assertTrue(rows.getString(1).toLowerCase().contains("wind"));
        }

        // Choosing the first prediction, as the box's drop-down does, searches for its text.
        AutoCompleteTextView text = box.findViewById(app.getResources().getIdentifier("search_src_text", "id", "android"));
        // Choosing position 0 directly with null views, as the drop-down would, submits that
        // prediction's text as a new search.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent chosen = nextActivity();
        assertEquals("Windows 11 Pro", chosen.getStringExtra(SearchManager.QUERY));
        ActivityController<ProductSearchActivity> controller = Robolectric.buildActivity(ProductSearchActivity.class, chosen).setup();
        ProductSearchActivity search = controller.get();
        // The title is the screen's search prefix followed by the chosen query.
        assertEquals("Поиск: Windows 11 Pro", search.getActionBar().getTitle().toString());
        ListView list = results(search, 1);

        // A query submitted on the results screen comes back to it (singleTop) with 27 matches in two pages.
        searchBox(search).setQuery("s", true);
        // Submitting starts a search intent. newIntent hands it to the running activity instead of
        // building a second one.
        controller.newIntent(nextActivity());
        results(search, 20);
        scrollToEnd(list);
        results(search, 27);
        // Positions 1 to 27 skip the header at 0 and cover both pages.
        for (int i = 1; i <= 27; i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            assertTrue(row.getString(row.getColumnIndex("name")).toLowerCase().contains("s"));
        }

        // A product row opens its detail screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first result of the "s" search is Windows 11 Pro, passed to the detail screen as
        // product_name.
        assertEquals("Windows 11 Pro", detail.getStringExtra("product_name"));
    }

    @Test
    public void noResultsShowsTheQueryUntilASearchFindsSome() {
        ActivityController<ProductSearchActivity> controller = openSearch("nothing like it");
        ProductSearchActivity search = controller.get();
        // The not-found title is looked up only once it exists, so the wait gives the empty answer
        // up to 10 s.
        assertTrue(Harness.pump(() -> search.findViewById(R.id.searchNotFoundTitleTextView) != null, 10000));
        TextView title = search.findViewById(R.id.searchNotFoundTitleTextView);
        assertEquals("По запросу «nothing like it» ничего не найдено", title.getText().toString());
        // The results fragment is found by its tag. Its view stays GONE while a query finds
        // nothing.
        View results = search.getSupportFragmentManager().findFragmentByTag(SearchProductsFragment.FRAGMENT_TAG).getView();
        assertEquals(View.GONE, results.getVisibility());

        searchBox(search).setQuery("Photoshop", true);
        controller.newIntent(nextActivity());
        results(search, 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Not VISIBLE allows the not-found block to be either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());

        searchBox(search).setQuery("zzz", true);
        controller.newIntent(nextActivity());
        // After a query with no matches, the results view is hidden again and the not-found text
        // names the new query.
        assertTrue(Harness.pump(() -> results.getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());
        assertEquals("По запросу «zzz» ничего не найдено", title.getText().toString());
    }

    @Test
    public void furtherPageOfflineShowsOfflineMessage() {
        ProductSearchActivity search = openSearch("s").get();
        ListView list = results(search, 20);
        Harness.setOnline(false);
        // Typing without submitting checks that no prediction is asked for while offline.
        searchBox(search).setQuery("sql", false);
        // Scrolling offline asks for page two. A toast with the offline message is expected
        // instead of a request.
        scrollToEnd(list);
        assertEquals(app.getString(R.string.no_internet_warning_message_for_products), ShadowToast.getTextOfLatestToast());
        Harness.pump(1000);
        // 21 is the header plus the first 20 rows: no row was added and no loading footer remains.
        assertEquals(21, list.getAdapter().getCount());
        // Offline no prediction is asked for either.
        assertNull(searchBox(search).getSuggestionsAdapter().getCursor());
    }

    @Test
    public void searchWordsAreHighlightedAsTyped() {
        TextView text = new TextView(app);
        // The terms contain +, parentheses and $, which have special meaning in regular
        // expressions. Each is expected to be found as plain text, giving three spans, with the
        // text unchanged.
        ViewUtils.highlightText("Visual C++ (64-bit) за 100 US$", new String[]{"C++", "(64-bit)", "US$"}, "#FF0000", text);
        assertEquals("Visual C++ (64-bit) за 100 US$", text.getText().toString());
        assertEquals(3, ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }
}
