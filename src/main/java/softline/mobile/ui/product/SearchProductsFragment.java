/*
 * Runs a paged product search against the server and lists the results, telling the host activity
 * when nothing matched or when a further page needs a missing network. The fragment is retained;
 * creating it builds the adapter and loads page 0 for the query in its arguments, and search
 * restarts with a new query. Each JSON response is mapped into a cursor: the first page becomes a
 * new matrix cursor and later pages are appended to it. The scroll listener asks for the next
 * page.
 */
package softline.mobile.ui.product;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.base.ProductCursorAdapter;
import softline.mobile.ui.base.ProductListFragment;
import softline.mobile.ui.base.ProductScrollListener;
import softline.mobile.util.DimensionUtils;
import softline.mobile.util.JsonCursorMapper;
import softline.mobile.image.cache.LruBitmapCache;

public class SearchProductsFragment extends ProductListFragment {

	public static String FRAGMENT_TAG = "SearchProductsFragment";
    protected static String ARG_SEARCH_STRING = "search_string";

    protected String query;
    protected SearchProductsListener listener;
    protected final int resultType = 2;
    protected boolean loadStarted = false;

	public static SearchProductsFragment newInstance(String query) {
		SearchProductsFragment instance = new SearchProductsFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_SEARCH_STRING, query);

        instance.setArguments(arguments);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the adapter, query and loaded pages outlive activity recreation, and
		// onCreate does not run again for the same instance.
		setRetainInstance(true);

        Bundle arguments = getArguments();
        query = arguments.getString(ARG_SEARCH_STRING);

        // The adapter must exist before reset, which swaps its cursor and starts the first load.
        createAdapter();
        reset();

        loadStarted = true;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SearchProductsListener) {
            listener = (SearchProductsListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    // Clears the results and loads the first page again
    protected void reset() {
        // Swapping in null empties the adapter, so the next response creates a fresh cursor
        // instead of appending to the previous query's results.
        currentPage = 0;
        pageCount = 0;
        loadStarted = true;
        adapter.swapCursor(null);
        loadPage(currentPage);
    }

	public void search(String query) {
		this.query = query;
		reset();
	}

	@Override
	protected Uri buildUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        // Example: page 2 for the query "office" gives the search path with width set to 35 dp in
        // pixels, page=2, q=office and count_results_in_page equal to pageSize;
        // appendQueryParameter encodes the query text.
        builder.scheme(context.getString(R.string.http))
                .appendEncodedPath(getString(R.string.path_product_search))
                .appendQueryParameter(widthKey, String.valueOf(DimensionUtils.dpToPx(context, 35.0F)))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query)
                .appendQueryParameter("count_results_in_page", String.valueOf(pageSize));

        return builder.build();
	}

	@Override
	protected int getListType() {
		return resultType;
	}

	@Override
	protected ProductScrollListener createScrollListener() {
		return new SearchProductsPagingListener(this);
	}

	protected int getInitialPage() {
		return 0;
	}

	protected void createAdapter() {
        // Uses only an in-memory bitmap cache, unlike the two-level cache of the category list.
        imageLoader = new ImageLoader(CustomApplication.getRequestQueue(), new LruBitmapCache());

        adapter = new ProductCursorAdapter(context, R.layout.product_list_item,
                null, 0, imageLoader);
	}

	@Override
	protected void loadPage(int page) {
		// Further pages need the network
		if (page > 0 && !isOnline()) {
			if (listener != null) {
				listener.onNetworkUnavailable();
			}
		} else {
			footerVisible = true;
			setContentVisibility(View.VISIBLE);
			setFooterVisible(true);

			super.loadPage(page);
		}
	}

    public void handleResponse(JSONObject response) {
        Map columnMap = buildProjection();
        JsonCursorMapper jsonMapper = new JsonCursorMapper(columnMap);
        try {
            // A missing or non-numeric page count is printed, and pageCount keeps its previous
            // value.
            pageCount = response.getInt(countPageKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Append to the existing cursor or create the first one
        if (adapter.getCount() > 0) {
            MatrixCursor currentCursor = (MatrixCursor) adapter.getCursor();
            jsonMapper.fillCursor(response, productsKey, currentCursor);
        } else {
            Cursor cursor = jsonMapper.toCursor(response, productsKey);
            adapter.swapCursor(cursor);
        }

        footerVisible = false;
        adapter.notifyDataSetChanged();
        setFooterVisible(false);

        // The list is hidden and no results reported only when the adapter is still empty after
        // this response is merged.
        if (adapter.getCount() <= 0) {
            setContentVisibility(View.GONE);
            if (listener != null) {
                listener.onNoResults(query);
            }
        }
    }

    protected void setContentVisibility(int visibility) {
        View rootView = getView();
        if (rootView != null) rootView.setVisibility(visibility);
    }

    @Override
	protected Map buildProjection() {
        Map columnMap = super.buildProjection();
        // Adds an _id entry taking its values from product_id; cursor adapters need a column named
        // _id.
        columnMap.put("_id", "product_id");

        return columnMap;
	}

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }
}
