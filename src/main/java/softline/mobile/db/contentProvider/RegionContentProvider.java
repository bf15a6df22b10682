/*
 * Serves the region table, whose rows link to a parent through parent_id, along with queries that
 * combine regions with events. Five URIs are matched: the plain table, regions that have events,
 * top-level regions with event counts taken from their children, top-level regions that have
 * children, and every region with its own event count. Each join query writes its FROM and GROUP
 * BY text by hand and uses a projection map, so bare column names resolve to the right table or
 * alias. The static filter methods return WHERE fragments with ? placeholders, and callers must
 * supply args in the order each fragment lists them. Writes accept only the plain URI.
 */
package softline.mobile.db.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import softline.mobile.db.dao.RegionColumns;

public class RegionContentProvider extends BaseSoftlineProvider {
    protected static final UriMatcher uriMatcher;
    protected static final Uri.Builder uriBuilder;

    public static final Uri regionUri;
    public static final Uri eventsJoinUri;
    public static final Uri countriesEventsJoinUri;
    public static final Uri countriesUri;
    public static final Uri eventsJoinWithCountUri;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriBuilder = new Uri.Builder();

        regionUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.region").path("region").build();
        eventsJoinUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.region").path("region.events_join").build();
        countriesEventsJoinUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.region").path("region.countries.events_join").build();
        countriesUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.region").path("region.countries").build();
        eventsJoinWithCountUri = uriBuilder.scheme("content").authority("softline.mobile.db.provider.region").path("region.events_join_with_count").build();
    }

    public RegionContentProvider() {
        // The codes index the switch in query. Code 3 (region.countries.events_join) runs
        // queryRegionTree, code 4 (region.countries) runs queryRegionCountries, and code 5 runs
        // queryRegionsEventsLeftJoin.
        uriMatcher.addURI("softline.mobile.db.provider.region", "region", 1);
        uriMatcher.addURI("softline.mobile.db.provider.region", "region.events_join", 2);
        uriMatcher.addURI("softline.mobile.db.provider.region", "region.countries.events_join", 3);
        uriMatcher.addURI("softline.mobile.db.provider.region", "region.countries", 4);
        uriMatcher.addURI("softline.mobile.db.provider.region", "region.events_join_with_count", 5);
    }

    protected Map regionProjection(){
        return qualifyProjection(RegionColumns.columns, "region");
    }

    /**
     * events_count is count(events.event_id), and count skips nulls. A region that the LEFT JOIN
     * matched to no event therefore gets 0, not 1.
     */
    protected Map regionProjectionWithCount() {
        final Map projectionMap = qualifyProjection(RegionColumns.columns, "region");
        projectionMap.put("events_count", "count(events.event_id) as events_count");
        return projectionMap;
    }

    /**
     * Every column reads from alias r1, the parent side of the self-join, because region appears
     * twice in the FROM text and bare names would be ambiguous. events_count counts the events
     * joined through r2, the children.
     */
    protected Map treeProjection(){
        final Map projectionMap = new HashMap();
        projectionMap.put("_id", "r1._id as _id");
        projectionMap.put("name", "r1.name as name");
        projectionMap.put("region_id", "r1.region_id as region_id");
        projectionMap.put("parent_id", "r1.parent_id as parent_id");
        projectionMap.put("events_count", "count(events.event_id) as events_count");
        return projectionMap;
    }

    // Regions that have at least one event, one row per region.
    protected Cursor queryRegionsEventsJoin(final Uri uri, final String[] projection, String selection,
                                            final String[] selectionArgs, final String sortOrder) {
        // The INNER JOIN keeps only regions that have events, and GROUP BY region.region_id folds
        // the one-row-per-event result into one row per region. With null columns the builder
        // returns every mapped region column and ignores the caller's projection.
        final Map projectionMap = regionProjection();
        StringBuilder temp = new StringBuilder();
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        qb.setTables(temp.append("region")
                .append(" INNER JOIN ")
                .append("events")
                .append(" ON ")
                .append("events")
                .append(".").append("region_id")
                .append(" = ")
                .append("region")
                .append(".")
                .append("region_id")
                .toString()
        );
        final Cursor cursor = qb.query(database, null, selection,
                selectionArgs,
                temp.delete(0, temp.length())
                        .append("region").append(".")
                        .append("region_id").toString(),
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // All regions with the number of their events.
    protected Cursor queryRegionsEventsLeftJoin(final Uri uri, final String[] projection, String selection,
                                            final String[] selectionArgs, final String sortOrder) {
        final Map projectionMap = regionProjectionWithCount();
        StringBuilder temp = new StringBuilder();
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        qb.setTables(temp.append("region")
                .append(" LEFT JOIN ")
                .append("events")
                .append(" ON ")
                .append("region")
                .append(".").append("region_id")
                .append(" = ")
                .append("events")
                .append(".")
                .append("region_id")
                .toString()
        );
        // The caller's projection gets events_count added, e.g. {"name"} becomes {"name",
        // "events_count"}, and each entry is rewritten through the map. The LEFT JOIN keeps
        // regions with no events, which get a count of 0, and grouping keeps one row per region.
        final Cursor cursor = qb.query(database, (String[]) concatArrays(projection, new String[]{"events_count"}), selection,
                selectionArgs,
                temp.delete(0, temp.length())
                        .append("region").append(".")
                        .append("region_id").toString(),
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Top-level regions (parent_id = 0) with the number of events in their child regions.
    protected Cursor queryRegionTree(final Uri uri, final String[] projection, String selection,
                                            final String[] selectionArgs, final String sortOrder) {
        final Map projectionMap = treeProjection();
        StringBuilder temp = new StringBuilder();
        // The top-level test is appended after any caller selection, and "0" is appended last to
        // match its placeholder. For example, "r1.name = ?" with args {"a"} becomes "r1.name = ?
        // AND r1.parent_id = ?" with args {"a", "0"}.
        selection = TextUtils.isEmpty(selection) ?
                "r1.parent_id = ?" :
                selection + " AND r1.parent_id = ?";
        final String[] finalSelectionArgs = selectionArgs != null ?
                (String[]) concatArrays(selectionArgs, (new String[]{"0"} )) :
                new String[]{"0"};
        // events_count is always requested. A null projection returns only events_count.
        final String[] finalProjection = projection != null ?
                (String[]) concatArrays(projection, (new String[]{"events_count"} )) :
                new String[]{"events_count"};
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        // r1 is the parent and r2 is each child. Events join on the child's region_id, so only
        // events of direct children are counted, not the parent's own. Both LEFT JOINs keep
        // parents that have no children or no child events, which get a count of 0. Grouping by
        // r1.region_id gives one row per parent.
        qb.setTables(temp.append("region").append(" r1 ")
                .append(" LEFT JOIN ")
                .append("region").append(" r2 ")
                .append("ON ").append("r1.").append("region_id").append(" = ")
                .append("r2.").append("parent_id")
                .append(" LEFT JOIN ")
                .append("events")
                .append(" ON ").append("events").append(".").append("region_id")
                .append(" = ").append("r2.").append("region_id").toString());
        final Cursor cursor = qb.query(database, finalProjection, selection,
                finalSelectionArgs,
                temp.delete(0, temp.length())
                        .append(" r1.").append("region_id").toString(),
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Top-level regions (parent_id = 0) that have child regions.
    protected Cursor queryRegionCountries(final Uri uri, final String[] projection, String selection,
                                     final String[] selectionArgs, final String sortOrder) {
        // The same top-level rule applies as in queryRegionTree, with "0" appended after the
        // caller's args.
        final Map projectionMap = treeProjection();
        StringBuilder temp = new StringBuilder();
        selection = TextUtils.isEmpty(selection) ?
                "r1.parent_id = ?" :
                selection + " AND r1.parent_id = ?";
        final String[] finalSelectionArgs = selectionArgs != null ?
                (String[]) concatArrays(selectionArgs, (new String[]{"0"} )) :
                new String[]{"0"};
        database = helper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(projectionMap);
        // INNER JOIN keeps only top-level regions with at least one child; grouping gives one row
        // per parent. The LEFT JOIN on events gives treeProjection's events_count its table.
        qb.setTables(temp.append("region").append(" r1 ")
                .append(" INNER JOIN ")
                .append("region").append(" r2 ")
                .append("ON ").append("r1.").append("region_id").append(" = ")
                .append("r2.").append("parent_id")
                .append(" LEFT JOIN ")
                .append("events")
                .append(" ON ").append("events").append(".").append("region_id")
                .append(" = ").append("r2.").append("region_id").toString());
        // The caller's projection is used as given, with no events_count added. A null projection
        // returns all five treeProjection columns.
        final Cursor cursor = qb.query(database, projection, selection,
                finalSelectionArgs,
                temp.delete(0, temp.length())
                .append(" r1.").append("region_id").toString(),
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor cursor;
        // Any URI that matches none of the five patterns throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = queryTable("region", uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 2:
                cursor = queryRegionsEventsJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 3:
                cursor = queryRegionTree(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 4:
                cursor = queryRegionCountries(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case 5:
                cursor = queryRegionsEventsLeftJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        if (uriMatcher.match(uri) == 1) {
            // A row with an existing key replaces the stored row. Failures inside the loop are
            // printed and caught, so the batch rolls back and 0 is returned instead of an
            // exception.
            database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (final ContentValues value : values) {
                    final long rowId;
                    rowId = database.insertWithOnConflict("region", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowId <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                database.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
                return values.length;
            } catch (Exception e) {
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
            return deleteTable("region", uri, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    /**
     * Returns a condition on alias r1 for the top-level URIs. It drops any top-level region that
     * has a child with an event matching is_webinar = ?, start_date >= ? and end_date <= ?.
     * Callers give those three args in that order, and queryRegionTree and queryRegionCountries
     * then append "0", e.g. {flag, from, to} becomes {flag, from, to, "0"}.
     */
    public static String excludeWebinarRegionsFilter(){
        StringBuilder temp = new StringBuilder();
        temp
                .append("r1.").append("region_id").append(" not in ")
                .append("(SELECT r3.").append("region_id")
                .append(" \nFROM ").append("region").append(" r3 ")
                .append("INNER JOIN ").append("region").append(" r4 ")
                .append("ON ").append("r3.").append("region_id")
                .append(" = ").append("r4.").append("parent_id")
                .append(" INNER JOIN ").append("events")
                .append(" ON ").append("events").append(".").append("region_id")
                .append(" = ").append("r4.").append("region_id")
                .append(" \n")
                .append("WHERE (")
                .append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?))");
        return temp.toString();
    }

    /**
     * Uses the unaliased region name, so it fits URIs whose FROM names region directly. It has
     * four args in order: parent_id, is_webinar, start_date bound and end_date bound. It excludes
     * regions that themselves, not their children, have a matching event.
     */
    public static String regionSelectionNotWebinar(){
        StringBuilder temp = new StringBuilder();
        temp
                .append(" ")
                .append("region").append(".").append("parent_id")
                .append(" = ? and ")
                .append("region").append(".").append("region_id")
                .append(" not in ")
                .append("(SELECT r.").append("region_id")
                .append(" FROM ").append("region").append(" r INNER JOIN ")
                .append("events")
                .append(" ON ")
                .append("r").append(".").append("region_id")
                .append(" = ").append("events").append(".").append("region_id")
                .append(" WHERE (").append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?").append("))");
        return temp.toString();
    }

    /**
     * Refers to both region and events, so it needs a FROM that joins the two under those names,
     * as the events_join URIs do. Args in order: parent_id, is_webinar, start bound, end bound.
     */
    public static String parentWebinarFilter(){
        StringBuilder temp = new StringBuilder();
        temp
                .append("region").append(".").append("parent_id")
                .append(" = ? and ")
                .append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?");
        return temp.toString();
    }

    /**
     * Like parentWebinarFilter, but it matches a region by name. Args in order: name, is_webinar,
     * start bound, end bound.
     */
    public static String nameWebinarFilter(){
        StringBuilder temp = new StringBuilder();
        temp
                .append(" ").append("region").append(".").append("name")
                .append(" = ? and ")
                .append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?");
        return temp.toString();
    }

    /**
     * Uses only events columns, with three args in order: is_webinar, start bound, end bound.
     */
    public static String webinarEventFilter(){
        StringBuilder temp = new StringBuilder();
        temp.append(" ")
                .append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?");
        return temp.toString();
    }

    /**
     * The same three event conditions as webinarEventFilter, followed by region.parent_id. The
     * parent id arg therefore comes last here, while in parentWebinarFilter it comes first.
     */
    public static String webinarParentFilter(){
        StringBuilder temp = new StringBuilder();
        temp.append(" ")
                .append("events").append(".").append("is_webinar")
                .append(" = ? and ")
                .append("events").append(".").append("start_date")
                .append(" >= ? and ")
                .append("events").append(".").append("end_date")
                .append(" <= ?")
                .append(" and region.").append("parent_id")
                .append(" = ?");
        return temp.toString();
    }
}
