/*
 * Shared base for the app's content providers. onCreate builds a DatabaseAccess helper, and each
 * subclass sends a matched URI to queryTable, bulkInsertTable or deleteTable along with its own
 * table name. Each of these methods fetches the database from the helper again and stores it in
 * the shared database field before using it, so the field holds whichever handle was opened last.
 * Reads register the returned cursor on the URI, and writes call notifyChange on that URI, so
 * cursors queried through it learn that their data changed. getType, insert and update return null
 * or 0 unless a subclass overrides them.
 */
package softline.mobile.db.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import softline.mobile.db.dao.DatabaseAccess;

public abstract class BaseSoftlineProvider extends ContentProvider {
    protected DatabaseAccess helper;
    protected SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The database itself is fetched through the helper on
        // every call below.
        helper = new DatabaseAccess(this.getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    protected Cursor queryTable(final String tableName, final Uri uri, final String[] projection,
                             final String selection, final String[] selectionArgs, final String sortOrder) {
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        // groupBy and having are null, so this is a plain single-table read. A null selection
        // returns every row, and the caller's projection and sortOrder pass through unchanged.
        final Cursor cursor = qb.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the URI lets a later notifyChange on the same URI, from bulkInsertTable or
        // deleteTable, mark this cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    protected int bulkInsertTable(final String tableName, final Uri uri, final ContentValues[] values) {
        database = helper.getWritableDatabase();
        // All rows go into one transaction. insertOrThrow raises on a constraint conflict, such as
        // a duplicate key, and then endTransaction runs without setTransactionSuccessful, which
        // rolls back the whole batch while the exception reaches the caller.
        database.beginTransaction();
        try {
            for (final ContentValues value : values) {
                final long rowId = database.insertOrThrow(tableName, null, value);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            database.endTransaction();
        }
        // A failed row throws before this point, so the count here always equals the number of
        // rows inserted. An empty array returns 0 and still notifies.
        return values.length;
    }

    protected int deleteTable(final String tableName, final Uri uri, final String selection, final String[] selectionArgs) {
        database = helper.getWritableDatabase();
        // A null selection deletes every row. The URI is notified even when count is 0.
        int count = database.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    // Maps each column to its name qualified with the table, e.g. "name" -> "events.name".
    protected Map qualifyProjection(final String[] projection, final String tableName) {
        final Map projectionMap = new HashMap();
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < projection.length; i++) {
            // One builder is cleared and reused on each pass. A column name that appears twice
            // just overwrites its entry with the same value.
            temp.delete(0, temp.length());
            temp.append(tableName).append(".").append(projection[i]);
            projectionMap.put(projection[i], temp.toString());
        }
        return projectionMap;
    }

    /**
     * The result holds first followed by second, e.g. {"a"} and {"b"} give {"a", "b"}.
     * Arrays.copyOf keeps the runtime type of first, so a String[] first gives a String[] that
     * callers can cast back. A null argument throws NullPointerException.
     */
    public static Object[] concatArrays(final Object[] first, final Object[] second) {
        final Object[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
