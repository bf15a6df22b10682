/*
 * Serves the events table under three URIs: the plain table, events joined to events_vendors, and
 * events joined to region. The two join queries build their FROM clause by hand, map columns to
 * events.<name> through qualifyProjection, group by events.event_id to give one row per event, and
 * ignore the caller's projection. Every write targets the events table. bulkInsert replaces rows
 * whose keys conflict, in one transaction. update runs for any URI, while delete needs the plain
 * URI. update and bulkInsert catch exceptions from their writes, print them and return 0 instead
 * of throwing.
 */
package softline.mobile.db.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Map;

import softline.mobile.db.dao.EventColumns;

public class EventContentProvider extends BaseSoftlineProvider {
    protected static final UriMatcher uriMatcher;
    protected static final Uri.Builder uriBuilder;

    public static final Uri eventsUri;
    public static final Uri vendorsJoinUri;
    public static final Uri regionsJoinUri;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriBuilder = new Uri.Builder();

        eventsUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.event").path("events").build();
        vendorsJoinUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.event").path("events.vendors_join").build();
        regionsJoinUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.event").path("events.regions_join").build();
    }

    public EventContentProvider() {
        uriMatcher.addURI("softline.mobile.db.provider.event", "events", 1);
        uriMatcher.addURI("softline.mobile.db.provider.event", "events.vendors_join", 2);
        uriMatcher.addURI("softline.mobile.db.provider.event", "events.regions_join", 3);
    }

    /**
     * Each EventColumns.listColumns name maps to events.<name>. Columns that also exist in a
     * joined table, such as event_id or region_id, therefore resolve to the events copy.
     */
    protected Map eventProjection(){
        return qualifyProjection(EventColumns.listColumns, "events");
    }

    // Events that have at least one vendor, one row per event.
    protected Cursor queryEventsVendorsJoin(final Uri uri, final String[] projection, String selection,
                             final String[] selectionArgs, final String sortOrder) {
        final Map projectionMap = eventProjection();
        StringBuilder temp = new StringBuilder();
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // When a projection map is set and query gets null columns, SQLiteQueryBuilder selects
        // every value in the map, which here means all mapped events columns.
        qb.setProjectionMap(projectionMap);
        qb.setTables(temp.append("events").append(" INNER JOIN ")
                .append("events_vendors").append(" ON ")
                .append("events_vendors").append(".").append("event_id")
                .append(" = ").append("events").append(".")
                .append("event_id").toString());
        // The same builder is cleared and reused for the GROUP BY text "events.event_id". Grouping
        // folds an event with several vendor rows into one row, and the INNER JOIN drops events
        // that have no vendor.
        final Cursor cursor = qb.query(database, null, selection,
                selectionArgs, temp.delete(0, temp.length()).append("events").append(".")
                .append("event_id").toString(), null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Events with the name of their region, one row per event.
    protected Cursor queryEventsRegionsJoin(final Uri uri, final String[] projection, String selection,
                                            final String[] selectionArgs, final String sortOrder) {
        final Map projectionMap = eventProjection();
        StringBuilder temp = new StringBuilder();
        // Replaces or adds the name entry, so "name" reads region.name while the result column
        // keeps the name "name".
        projectionMap.put("name", "region.name as name");
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        qb.setTables(temp.append("events").append(" LEFT JOIN ")
                .append("region").append(" ON ")
                .append("events").append(".").append("region_id")
                .append(" = ").append("region").append(".")
                .append("region_id").toString());
        // The LEFT JOIN keeps events whose region_id has no matching region row, and their name
        // comes back null. Grouping by events.event_id keeps one row per event.
        final Cursor cursor = qb.query(database, null, selection,
                selectionArgs, temp.delete(0, temp.length()).append("events").append(".")
                .append("event_id").toString(), null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Only the plain URI passes the caller's projection through. The join URIs ignore
                // it.
                cursor = queryTable("events", uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 2:
                cursor = queryEventsVendorsJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 3:
                cursor = queryEventsRegionsJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        try {
            database = helper.getWritableDatabase();
            // The uri is used only for the notification. The update always targets events, and a
            // null selection updates every row.
            int affectedRows = database.update("events", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return affectedRows;
        } catch (Exception e) {
            // On failure the error is printed and 0 is returned. Callers therefore cannot tell a
            // failed update from one that matched no rows.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        if (uriMatcher.match(uri) == 1) {
            database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (final ContentValues value : values) {
                    final long rowId;
                    // CONFLICT_REPLACE removes any existing row with the same unique key and
                    // inserts the new one, so loading the same events again overwrites them
                    // instead of failing. A failed insert returns -1, which the check below turns
                    // into an exception.
                    rowId = database.insertWithOnConflict("events", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowId <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                database.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
                return values.length;
            } catch (Exception e) {
                // Any exception inside the loop lands here. The transaction ends without success,
                // so the whole batch rolls back, and the method falls through to return 0.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return 0;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        if (uriMatcher.match(uri) == 1) {
            return deleteTable("events", uri, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }
}
