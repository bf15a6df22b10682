/*
 * Reads one page of cached products for the fragment's parent id and list type off the UI thread
 * and merges it into the list adapter. The page record that SaveProductsTask writes through
 * LoadedDao gives the page count and the cache creation time. For page 0, a cache older than the
 * fragment's lifetime is deleted when online, or kept and flagged as expired when offline. A
 * missing or empty page makes applyCursor ask the server for it, or show the no-connection dialog
 * when offline.
 */
package softline.mobile.ui.base;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import softline.mobile.db.contentProvider.ProductContentProvider;
import softline.mobile.db.dao.LoadedDao;
import softline.mobile.db.dao.ProductColumns;

public class LoadPageTask extends AsyncTask<Integer, Void, Cursor> {

    final BaseProductsFragment fragment;

    /**
     * Set in the background step only when the cache is stale and the device is offline. On the UI
     * thread it makes applyCursor show the expired warning instead of the no-connection dialog.
     */
    private boolean expired = false;
    /**
     * Set after the stale rows and page record are deleted, so applyCursor empties the adapter and
     * resets endReached on the UI thread.
     */
    private boolean cleared = false;

    public LoadPageTask(BaseProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Cursor doInBackground(Integer... params) {
        return queryPage(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        applyCursor(cursor);
    }

    @Override
    protected void onPreExecute() {
        fragment.setFooterVisible(true);
        // Set before the query runs, so onCreateView does not start a second first-page load.
        fragment.loaded = true;
    }

    protected Cursor queryPage(Integer... params) {
        // Pages are numbered from 0, and only page 0 triggers the cache age check.
        int page = params[0];
        LoadedDao loadedDao = new LoadedDao(fragment.context);
        List<Map> loadedPageValues = loadedDao.getLoaded(String.valueOf
                (fragment.parentId), Integer.toString(fragment.getListType()));
        if (loadedPageValues.size() > 0) {
            // The page count comes from the first stored record for this parent and list type.
            fragment.pageCount = Integer.parseInt(loadedPageValues.get(0).get("pages").toString());
            // Check cache age when the first page is requested
            if (page == 0) {
                long timestamp = Long.parseLong(loadedPageValues.get(0).get("created_at").toString());
                // For example, with a one-day lifetime, a cache created 30 hours ago has a
                // timestamp below the limit and counts as expired.
                long limit = System.currentTimeMillis() - fragment.getCacheLifetime();
                if (timestamp < limit) {
                    if (fragment.isOnline()) {
                        // Cache is expired: delete cached products and page info
                        fragment.context.getContentResolver()
                                .delete(ProductContentProvider.productsUri,
                                        fragment.getSelection(),
                                        fragment.selectionArgs());
                        loadedDao.deleteLoaded(Integer.toString(fragment.getListType()),
                                String.valueOf(fragment.parentId));
                        // The list is emptied in applyCursor, on the UI thread.
                        cleared = true;
                        // Reload from server
                        return null;
                    } else {
                        expired = true;
                        fragment.expiredSince = timestamp;
                    }
                }
            }
        }
        // Page n covers rows n*pageSize up to n*pageSize+pageSize-1 in _id order; with pageSize
        // 20, page 2 gives LIMIT 20 OFFSET 40. The sort text is built in the fragment's shared
        // queryBuffer, which is emptied first.
        return fragment.context.getContentResolver().query(ProductContentProvider
                        .productsUri, ProductColumns.columns, fragment.getSelection(),
                fragment.selectionArgs(),
                fragment.queryBuffer.delete(0, fragment.queryBuffer.length())
                        .append("_id ASC LIMIT ")
                        .append(ProductListFragment.pageSize)
                        .append(" OFFSET ")
                        .append(page * ProductListFragment.pageSize)
                        .toString());
    }

    protected void applyCursor(Cursor cursor) {
        super.onPostExecute(cursor);
        if (cleared) {
            fragment.adapter.swapCursor(null);
            fragment.endReached = false;
        }
        // A null cursor means the cache was just cleared or the provider returned nothing. While
        // endReached is false, an empty page means the server may still have rows.
        if (cursor == null || cursor.getCount() == 0) {
            if (!fragment.endReached) {
                // Fetch from web service
                if (fragment.isOnline()) {
                    fragment.loadPage(fragment.currentPage);
                    fragment.reloadOnResume = false;
                } else {
                    // When offline with an expired cache, only the expired warning further down is
                    // shown.
                    if (!expired) {
                        fragment.showNoInternetDialog();
                    }
                    // Records that the page should be requested again on resume, because it could
                    // not be fetched now.
                    fragment.reloadOnResume = true;
                }
            }
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (fragment.adapter.getCount() > 0) {
                    // Append to existing records
                    fragment.adapter.swapCursor(new MergeCursor(new Cursor[]{fragment.adapter.getCursor(), cursor}));
                    fragment.setFooterVisible(false);
                } else {
                    // Existing cursor has no records
                    fragment.adapter.swapCursor(cursor);
                    fragment.setFooterVisible(false);
                }
            } else {
                // An empty page goes nowhere
                cursor.close();
            }
        }
        if (expired) {
            fragment.showExpiredWarning(false, fragment.expiredSince);
        }
    }
}
