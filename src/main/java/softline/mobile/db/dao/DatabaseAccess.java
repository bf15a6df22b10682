/*
 * Builds the create-table statements for every local table once, when the class loads, and wraps
 * one DatabaseHelper per instance. Each DAO makes its own DatabaseAccess, so each DAO also has its
 * own helper. The three instance methods only delegate to that helper. Column names come from the
 * *Columns classes, and two table names come from PriceManager's static fields.
 */
package softline.mobile.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAccess {
    protected DatabaseHelper helper;
    protected Context context;
    /**
     * Scratch buffer used only while the static fields below are initialised. Java runs static
     * initialisers in the order they appear, and each statement after the first empties the buffer
     * before appending. Moving a field, or adding one without the delete call, would merge two
     * statements into one string.
     */
    static protected final StringBuffer sqlBuilder = new StringBuffer();
    /**
     * The buffer is still empty here, so nothing is deleted. The result is "create table if not
     * exists catalog (_id integer primary key autoincrement, name string, catalog_id integer,
     * image string, image_selected string, ref_id integer );".
     */
    static protected final String catalogSql = sqlBuilder.append("create table if not exists ").append("catalog")
            .append(" (").append(CatalogColumns._ID).append(" integer primary key autoincrement, ")
            .append(CatalogColumns.NAME).append(" string, ").append(CatalogColumns.CATALOG_ID).append(" integer, ")
            .append(CatalogColumns.IMAGE).append(" string, ").append(CatalogColumns.IMAGE_SELECTED)
            .append(" string, ").append(CatalogColumns.REF_ID).append(" integer").append(" );").toString();
    /**
     * Column names are written as literals here, not taken from a columns class. Under SQLite's
     * affinity rules a declared type of "string" gets numeric affinity, and the same holds in
     * every table below.
     */
    static protected final String vendorsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("vendors").append(" (").append("_id").append(" integer primary key autoincrement, ")
            .append("vendor_id").append(" integer,").append("name").append(" string,")
            .append("is_top").append(" boolean not null default false,").append("image").append(" string")
            .append(" );").toString();
    /**
     * created_at is declared as date, but LoadedDao.markLoaded stores System.currentTimeMillis()
     * in it, so the stored value is epoch milliseconds.
     */
    static protected final String loadedSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("loaded").append(" (").append(LoadedColumns._ID).append(" integer primary key autoincrement, ")
            .append(LoadedColumns.COUNTS).append(" integer, ").append(LoadedColumns.CREATED_AT).append(" date, ")
            .append(LoadedColumns.PAGES).append(" integer, ").append(LoadedColumns.PARENT_ID).append(" integer, ")
            .append(LoadedColumns.TYPE).append(" integer").append(" );").toString();
    /**
     * The table name is read from PriceManager.priceGroupsTable. That field is a non-final static,
     * so reading it loads PriceManager first. PriceGroupDao and PriceManager.clearAll also write
     * the literal "price_groups", so a rename has to change all of them.
     */
    static protected final String priceGroupsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append(PriceManager.priceGroupsTable).append(" (").append(PriceGroupColumns._ID)
            .append(" integer primary key autoincrement, ").append(PriceGroupColumns.NAME).append(" string,")
            .append(PriceGroupColumns.PRICE_GROUP_ID).append(" integer,").append(PriceGroupColumns.PRODUCT_ID)
            .append(" integer,").append(PriceGroupColumns.VERSION_ID).append(" integer").append(" );").toString();
    /**
     * The min and max columns receive the license_from and license_to values in
     * PriceDao.insertPrices. price is declared float.
     */
    static protected final String pricesSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append(PriceManager.pricesTable).append(" (").append(PriceColumns._ID)
            .append(" integer primary key autoincrement, ").append(PriceColumns.PRICE_GROUP_ID_COLUMN)
            .append(" integer,").append(PriceColumns.PRODUCT_ID_COLUMN)
            .append(" integer,").append(PriceColumns.PRICE_COLUMN)
            .append(" float,").append(PriceColumns.MIN_COLUMN)
            .append(" integer,").append(PriceColumns.MAX_COLUMN)
            .append(" integer,").append(PriceColumns.NAME_COLUMN)
            .append(" string").append(" );").toString();
    /**
     * The rows here are inserted by PriceVersionDao.insertVersions and read by getVersions through
     * product_id.
     */
    static protected final String priceVersionsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("price_versions").append(" (").append(PriceVersionColumns._ID)
            .append(" integer primary key autoincrement, ").append(PriceVersionColumns.VERSION_ID)
            .append(" integer,").append(PriceVersionColumns.PRODUCT_ID)
            .append(" integer,").append(PriceVersionColumns.NAME)
            .append(" string").append(" );").toString();
    /**
     * products.type is the column that PriceDao.queryProducts filters on. The join in that query
     * also matches on products.product_id.
     */
    static protected final String productsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("products").append(" (").append(ProductColumns._ID)
            .append(" integer primary key autoincrement, ").append(ProductColumns.PRODUCT_ID)
            .append(" integer,").append(ProductColumns.VENDOR_ID)
            .append(" integer,").append(ProductColumns.CATALOG_ID)
            .append(" integer,").append(ProductColumns.DESCRIPTION)
            .append(" string,").append(ProductColumns.NAME)
            .append(" string,").append(ProductColumns.IMAGE)
            .append(" string,").append(ProductColumns.VENDOR_NAME)
            .append(" string,").append(ProductColumns.ENTITY_TYPE)
            .append(" string,").append(ProductColumns.CATALOG_NAME)
            .append(" string,").append(ProductColumns.TYPE)
            .append(" integer").append(" );").toString();
    /**
     * header is the only column declared not null, so an insert without it fails.
     */
    static protected final String eventsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("events").append(" (").append(EventColumns._ID)
            .append(" integer primary key autoincrement, ").append(EventColumns.HEADER)
            .append(" string not null,").append(EventColumns.EVENT_ID)
            .append(" integer,").append(EventColumns.IS_WEBINAR)
            .append(" boolean,").append(EventColumns.START_DATE)
            .append(" datetime,").append(EventColumns.REGION_ID)
            .append(" integer,").append(EventColumns.END_DATE)
            .append(" datetime,").append(EventColumns.PROVIDERS)
            .append(" string,").append(EventColumns.LOCATION)
            .append(" string,").append(EventColumns.PROGRAM)
            .append(" string,").append(EventColumns.COMMITTEE)
            .append(" string,").append(EventColumns.BODY)
            .append(" string").append(" );").toString();
    /**
     * Link table between events and vendors. It reuses EventColumns names for _id and event_id and
     * spells vendor_id as a literal. Both link columns are not null.
     */
    static protected final String eventsVendorsSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("events_vendors").append(" (").append(EventColumns._ID)
            .append(" integer primary key autoincrement, ").append(EventColumns.EVENT_ID)
            .append(" integer not null,").append("vendor_id")
            .append(" integer not null").append(" );").toString();
    /**
     * parent_id defaults to 0 when an insert leaves it out. region_id and name must be supplied.
     */
    static protected final String regionSql = sqlBuilder.delete(0, sqlBuilder.length()).append("create table if not exists ")
            .append("region").append(" (").append(RegionColumns._ID)
            .append(" integer primary key autoincrement, ").append(RegionColumns.REGION_ID)
            .append(" integer not null,").append(RegionColumns.PARENT_ID)
            .append(" integer not null default 0,").append(RegionColumns.NAME)
            .append(" string not null").append(" );").toString();

    /**
     * Each instance owns one DatabaseHelper. close() on this object closes only that helper.
     */
    public DatabaseAccess(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(this.context);
    }

    /**
     * Returns the helper's writable database. BaseDao subclasses reach it through
     * BaseDao.getWritableDatabase.
     */
    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }
}
