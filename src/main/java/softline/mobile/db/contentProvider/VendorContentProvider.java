/*
 * Serves vendor rows through three content URIs: the plain vendors table, a vendors–events join,
 * and the same join with a per-vendor event count. query picks a path by the UriMatcher code. The
 * plain URI goes to the base class's queryTable. Both join URIs go through queryVendorsEventsJoin
 * and differ only in the projection map they pass. bulkInsert and delete accept only the plain
 * vendors URI. The static matcher gets its entries when a provider instance is constructed.
 */
package softline.mobile.db.contentProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Map;

public class VendorContentProvider extends BaseSoftlineProvider
{
    /**
     * Shared by all instances; until the constructor has added the three paths, match returns
     * NO_MATCH for every URI.
     */
    protected final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    protected final static String AUTHORITY = "softline.mobile.db.provider.vendor";
    protected final static String VENDORS_PATH = "vendors";
    /**
     * Gives the single path segment "vendors.events_join", not a sub-path of vendors.
     */
    protected final static String VENDORS_EVENTS_JOIN_PATH = VENDORS_PATH + ".events_join";
    protected final static String VENDORS_EVENTS_JOIN_WITH_COUNT_PATH = VENDORS_PATH + ".events_join_with_count";
    protected final static int VENDORS_ITEM = 1;
    protected final static int VENDORS_EVENTS_JOIN_ITEM = 2;
    protected final static int VENDORS_EVENTS_JOIN_WITH_COUNT_ITEM = 3;
    /**
     * One builder serves all three URIs; each chain sets scheme, authority and path again before
     * build, so every URI gets its own path.
     */
    protected final static Uri.Builder uriBuilder = new Uri.Builder();
    public final static Uri vendorsUri = uriBuilder.scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).path(VENDORS_PATH).build();
    public final static Uri vendorsEventsUri = uriBuilder.scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).path(VENDORS_EVENTS_JOIN_PATH).build();
    public final static Uri vendorsEventsWithCountUri =
            uriBuilder.scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).path(VENDORS_EVENTS_JOIN_WITH_COUNT_PATH).build();

    public VendorContentProvider() {
        uriMatcher.addURI(AUTHORITY, VENDORS_PATH, VENDORS_ITEM);
        uriMatcher.addURI(AUTHORITY, VENDORS_EVENTS_JOIN_PATH, VENDORS_EVENTS_JOIN_ITEM);
        uriMatcher.addURI(AUTHORITY, VENDORS_EVENTS_JOIN_WITH_COUNT_PATH, VENDORS_EVENTS_JOIN_WITH_COUNT_ITEM);
    }

    /**
     * Projection map for the join URI without a count: only the three vendor columns, run through
     * qualifyProjection with the vendors table name.
     */
    protected Map buildVendorsProjectionMap() {
        return qualifyProjection(new String[] {
                "_id", "vendor_id", "name"
        }, "vendors");
    }

    protected Map buildVendorsEventsProjectionMap() {
        Map result = qualifyProjection(new String[] {
                "_id", "vendor_id", "name"
        }, "vendors");
        // The extra key lets callers select the aggregate; with the GROUP BY on vendors.vendor_id
        // it counts the linked events per vendor.
        result.put("events_count", "count(events.event_id) as events_count");
        return result;
    }

    // Joins vendors with events through events_vendors, grouped by vendor
    protected Cursor queryVendorsEventsJoin(Map projectionMap, Uri uri, String[] projection,
                         String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder strBuilder = new StringBuilder();
        Cursor c;
        // Stores the readable database in the inherited field before the builder queries it.
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        // Produces "vendors INNER JOIN events_vendors ON events_vendors.vendor_id =
        // vendors.vendor_id INNER JOIN events ON events_vendors.event_id = events.event_id".
        // Because both joins are inner, vendors without any linked event produce no row.
        qb.setTables(strBuilder.append("vendors").append(" INNER JOIN ").append("events_vendors")
                .append(" ON ").append("events_vendors").append(".").append("vendor_id")
                .append(" = ").append("vendors").append(".").append("vendor_id")
                .append(" INNER JOIN ").append("events")
                .append(" ON ").append("events_vendors").append(".").append("event_id")
                .append(" = ").append("events").append(".").append("event_id")
                .toString());

        // Clears and reuses the builder to get "vendors.vendor_id", so a vendor linked to three
        // events yields one row, not three.
        String groupBy = strBuilder.delete(0, strBuilder.length()).append("vendors").append(".")
                .append("vendor_id").toString();
        // With null columns, SQLiteQueryBuilder selects every value of the projection map, so the
        // caller's projection is not applied here; selection, its arguments and sortOrder are.
        c = qb.query(database, null, selection, selectionArgs, groupBy, null, sortOrder);

        // Registers the request URI, so observers notified on that URI see this cursor's content
        // change.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    protected Cursor queryVendorsJoin(Uri uri, String[] projection,
                                               String selection, String[] selectionArgs, String sortOrder)
    {
        return queryVendorsEventsJoin(buildVendorsProjectionMap(), uri, projection, selection, selectionArgs, sortOrder);
    }

    protected Cursor queryVendorsJoinWithCount(Uri uri, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder)
    {
        return queryVendorsEventsJoin(buildVendorsEventsProjectionMap(), uri, projection, selection, selectionArgs, sortOrder);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;

        // Any URI outside the three registered paths ends in IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case VENDORS_ITEM:
                result = queryTable("vendors", uri, projection, selection, selectionArgs, sortOrder);
                break;
            case VENDORS_EVENTS_JOIN_ITEM:
                result = queryVendorsJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case VENDORS_EVENTS_JOIN_WITH_COUNT_ITEM:
                result = queryVendorsJoinWithCount(uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;

        // Only the plain vendors URI is writable; the join URIs throw here.
        switch (uriMatcher.match(uri))
        {
            case VENDORS_ITEM:
                result = bulkInsertTable("vendors", uri, values);
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int result = 0;

        // Deletes also go only through the plain vendors URI.
        switch (uriMatcher.match(uri))
        {
            case VENDORS_ITEM:
                result = deleteTable("vendors", uri, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return result;
    }
}
