package softline.mobile.db.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ProductContentProvider extends BaseSoftlineProvider {
    protected static final UriMatcher uriMatcher;
    protected static final Uri.Builder uriBuilder;

    public static final Uri productsUri;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriBuilder = new Uri.Builder();

        productsUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.product").path("products").build();
    }

    public ProductContentProvider() {
        uriMatcher.addURI("softline.mobile.db.provider.product", "products", 1);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        if (uriMatcher.match(uri) == 1) {
            return queryTable("products", uri, projection, selection, selectionArgs, sortOrder);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        if (uriMatcher.match(uri) == 1) {
            // Failures here are not caught. The transaction rolls back in finally and the
            // exception reaches the caller, so whenever a count is returned it equals
            // values.length.
            database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (final ContentValues value : values) {
                    final long rowId;
                    rowId = database.insertWithOnConflict("products", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 on failure. A rowid of 0 is also treated as
                    // a failure here.
                    if (rowId <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                database.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
            } finally {
                database.endTransaction();
            }
            return values.length;
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        if (uriMatcher.match(uri) == 1) {
            return deleteTable("products", uri, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }
}
