/*
 * Base for paged product lists backed by a cursor adapter. loadPage builds a page URL through the
 * subclass and sends a GET JSON request through the application's request queue, with this
 * fragment as both the success and the error listener. The scroll listener from
 * createScrollListener decides when the next page is asked for. The footer is shown while loading
 * and is hidden on error or once the server's page count is reached. A tap opens a vendor,
 * category or product screen chosen by the row's entity_type. A server error shows a
 * non-cancelable dialog that is shown again after the fragment is detached and rebuilt.
 */
package softline.mobile.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.product.ProductDetailActivity;
import softline.mobile.ui.product.SubCategoryActivity;
import softline.mobile.ui.product.VendorProductsActivity;
import softline.mobile.util.JsonCursorMapper;

public abstract class ProductListFragment extends BaseFragment implements com.android.volley.Response.ErrorListener,
        com.android.volley.Response.Listener, AdapterView.OnItemClickListener {

    protected android.support.v4.widget.CursorAdapter adapter;
    protected ListView listView;
    /**
     * The scroll listener advances this field when a page arrives; this class only reads it.
     */
    public int currentPage = 0;
    protected com.android.volley.toolbox.ImageLoader imageLoader;
    protected final StringBuffer queryBuffer = new StringBuffer();
    protected View footerView;
    protected boolean endReached = false;
    protected boolean loaded = false;
    protected boolean footerVisible = false;
    /**
     * loadPage treats 0 as an unknown total and lets any page load.
     */
    protected Integer pageCount = 0;
    protected boolean reloadOnResume = false;
    protected AlertDialog errorDialog;
    protected boolean errorPending = false;
    protected static String widthKey = "width";
    /**
     * The scroll listener multiplies this by currentPage + 1 to find the row count that triggers
     * the next page.
     */
    protected static int pageSize = 20;
    protected static String productsKey = "products";
    protected static String countPageKey = "count_page";

    @Override
    public void onResume() {
        super.onResume();

        if (isOnline()) {
            // The flag is cleared before the request, so a later resume does not repeat it. When
            // offline, the flag stays set for the next resume.
            if (reloadOnResume) {
                reloadOnResume = false;
                loadPage(currentPage);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, viewGroup, false);

        listView = (ListView) view.findViewById(R.id.productListView);

        // The header is added before setAdapter, as older platform versions require. Because it is
        // added with no data and is not selectable, getItemAtPosition in onItemClick still maps
        // positions to cursor rows.
        View headerView = inflater.inflate(R.layout.catalog_list_header, null);

        listView.addHeaderView(headerView, null, false);

        // onDestroyView clears only listView, so the same footer view is reused when the view is
        // rebuilt.
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.load_list_footer, null);
        }

        // Restores a footer that was visible before the view was rebuilt onto the new list, before
        // the adapter is set.
        if (footerVisible) {
            setFooterVisible(true);
        }

        listView.setAdapter(adapter);
        ProductScrollListener scrollListener = createScrollListener();
        initListView(listView, view, scrollListener);
        listView.setOnItemClickListener(this);

        // Re-show an error dialog that was dismissed when the fragment detached.
        if (errorPending) {
            showError();
            errorPending = false;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With listView null, setFooterVisible changes no views and only records the wanted state.
        listView = null;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        showError();
    }

    /**
     * Adds the footer only when none is attached and removes it only when one is. This keeps
     * repeated calls from stacking or failing. Like the header, it is not selectable: it has no
     * row to open.
     */
    protected void setFooterVisible(boolean visible) {
        if (visible) {
            if (listView != null &&
                    listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }
        } else {
            if (listView != null &&
                    listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        }

        // The state is stored even when no list exists, so that onCreateView can restore the
        // footer later.
        footerVisible = visible;
    }

    protected void showError() {
        // The dialog is built once and reused; onDetach drops it, so the next one is built with
        // the new activity.
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.server_error_message);
            builder.setNeutralButton(R.string.try_later, new ErrorDismissListener(this));
            builder.setCancelable(false);

            errorDialog = builder.create();
        }

        // Hides the loading footer so that no progress row stays visible beneath the error.
        setFooterVisible(false);

        errorDialog.show();
    }

    protected abstract Uri buildUrl(int page);

    protected abstract int getListType();

    // Requests a page unless the page count reported by the server is already reached.
    protected void loadPage(int page) {
        // With pageCount 3, requests go out while currentPage is 0 to 2. At 3, 3 >= 4 fails, so
        // the footer hides and endReached is set. The check uses currentPage, not page.
        if (pageCount == 0 || pageCount >= (currentPage + 1)) {
            Uri uri = buildUrl(page);

            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET,
                    uri.toString(), null, this, this);

            // A 5000 ms initial timeout, one retry and a backoff multiplier of 1.0 mean the retry
            // also waits 5000 ms.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1.0f));

            CustomApplication.getRequestQueue().add(request);
        } else {
            setFooterVisible(false);

            endReached = true;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // getItemAtPosition returns the adapter's cursor moved to the tapped row, so the column
        // reads below refer to that row.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);

        String entityType = cursor.getString(cursor
                .getColumnIndex("entity_type"));

        if (entityType.equals("vendor")) {
            // Vendor and category rows both pass their product_id column as the id for the screen
            // they open.
            Intent intent = new Intent(context, VendorProductsActivity.class);

            intent.putExtra(VendorProductsActivity.vendorIdKey,
                    cursor.getInt(cursor.getColumnIndex("product_id")));

            intent.putExtra(VendorProductsActivity.vendorNameKey,
                    cursor.getString(cursor.getColumnIndex("name")));

            startActivity(intent);
        } else if (entityType.equals("category")) {
            Intent intent = new Intent(context, SubCategoryActivity.class);

            intent.putExtra("parent_id",
                    cursor.getInt(cursor.getColumnIndex("product_id")));

            intent.putExtra("parent_title",
                    cursor.getString(cursor.getColumnIndex("name")));

            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ProductDetailActivity.class);

            // For any other entity_type, the whole row is copied into a map for the detail screen,
            // and its name is passed alongside.
            HashMap item = (HashMap)
                    (new JsonCursorMapper()).cursorToMap(cursor);

            intent.putExtra("product_item", item);

            intent.putExtra("product_name",
                    cursor.getString(cursor.getColumnIndex("name")));

            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // When a dialog that is showing is dismissed here, errorPending makes onCreateView show a
        // fresh one once the view is rebuilt. The reference is dropped either way.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorPending = true;
            }

            errorDialog = null;
        }
    }

    protected Map buildProjection() {
        // Keys are the cursor columns read by the adapters and the click handler. "catalog_id" and
        // "catalog_name" are paired with the category values, and "type" is paired with the
        // subclass's list type as a string.
        Map projection = new HashMap<>();

        projection.put("name", "name");
        projection.put("product_id", "product_id");
        projection.put("description", "description");
        projection.put("vendor_id", "vendor_id");
        projection.put("catalog_id", "category_id");
        projection.put("catalog_name", "category_name");
        projection.put("image", "image");
        projection.put("vendor_name", "vendor_name");
        projection.put("entity_type", "entity_type");
        projection.put("type", String.valueOf(getListType()));

        return projection;
    }

    protected abstract ProductScrollListener createScrollListener();
}
