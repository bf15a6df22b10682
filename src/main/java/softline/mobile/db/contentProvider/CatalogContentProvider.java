/*
 * Serves the catalog table under two URIs: the whole table, and catalog/ref_id/<n>, which narrows
 * a query to one ref_id. The static block builds the public URIs from one shared Uri.Builder, and
 * each constructor call registers both patterns on the shared static matcher. query accepts both
 * URIs. delete and bulkInsert accept only the whole-table URI and throw IllegalArgumentException
 * for any other.
 */
package softline.mobile.db.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class CatalogContentProvider extends BaseSoftlineProvider {
    protected static final UriMatcher uriMatcher;
    protected static final Uri.Builder uriBuilder;
    protected static final String refIdPath;

    public static final Uri catalogUri;
    public static final Uri catalogRefUri;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriBuilder = new Uri.Builder();
        // This string is built before any scheme or authority is set, so it holds only the path.
        // It is used as a matcher pattern, where "*" matches any one segment.
        refIdPath = uriBuilder.path("catalog").appendPath("ref_id").appendPath("*").build().toString();

        // The builder is shared, so every chain sets scheme, authority and path again. path()
        // replaces whatever path was there, including the segments appended above.
        catalogUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.catalog").path("catalog").build();
        catalogRefUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.catalog").path(refIdPath).build();
    }

    public static Uri refIdUri(final int refId){
        return uriBuilder.scheme("content").authority("softline.mobile.db.provider.catalog").path("catalog").appendPath("ref_id").appendPath(String.valueOf(refId)).build();
    }

    public CatalogContentProvider() {
        // The matcher is static but filled here, so every instance adds the same two patterns
        // again. Codes 1 and 2 are the values query and the write methods test.
        uriMatcher.addURI("softline.mobile.db.provider.catalog", "catalog", 1);
        uriMatcher.addURI("softline.mobile.db.provider.catalog", refIdPath, 2);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final String finalSelection;
        final String[] finalSelectionArgs;
        if (uriMatcher.match(uri) == 1 || uriMatcher.match(uri) == 2) {
            // For code 2 the caller's selection and args are ignored and replaced by ref_id = last
            // path segment. For example, .../ref_id/42 queries ref_id = '42'.
            if (uriMatcher.match(uri) == 2){
                finalSelection = "ref_id" + " = ?";
                finalSelectionArgs = new String[] {uri.getLastPathSegment()};
            } else {
                finalSelection = selection;
                finalSelectionArgs = selectionArgs;
            }
            return queryTable("catalog", uri, projection, finalSelection, finalSelectionArgs, sortOrder);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        if (uriMatcher.match(uri) == 1) {
            return deleteTable("catalog", uri, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        if (uriMatcher.match(uri) == 1) {
            return bulkInsertTable("catalog", uri, values);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }
}
