/*
 * Creates and migrates the local SQLite database "SoftlineMobile" at schema version 7. onCreate
 * runs the table SQL strings held in DatabaseAccess plus three indexes, all in one transaction.
 * onUpgrade drops the tables that differ for the stored version and then reruns onCreate through
 * createTables. Any failure is printed and rethrown as a RuntimeException, which aborts opening
 * the database.
 */
package softline.mobile.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * An oldVersion with no case below falls out of the switch and changes nothing.
     */
    private static final int VERSION = 7;

    public DatabaseHelper(Context context) {
        super(context, "SoftlineMobile", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If any statement fails, the endTransaction in finally rolls back everything created
            // so far. IF NOT EXISTS lets the index statements run again during an upgrade that
            // kept the products or events table.
            db.beginTransaction();
            db.execSQL(DatabaseAccess.catalogSql);
            db.execSQL(DatabaseAccess.vendorsSql);
            db.execSQL(DatabaseAccess.loadedSql);
            db.execSQL(DatabaseAccess.priceGroupsSql);
            db.execSQL(DatabaseAccess.pricesSql);
            db.execSQL(DatabaseAccess.priceVersionsSql);
            db.execSQL(DatabaseAccess.productsSql);
            db.execSQL(DatabaseAccess.eventsSql);
            db.execSQL(DatabaseAccess.eventsVendorsSql);
            db.execSQL(DatabaseAccess.regionSql);
            db.execSQL("CREATE INDEX IF NOT EXISTS vendor_id_idx ON products (vendor_id);");
            db.execSQL("CREATE INDEX IF NOT EXISTS catalog_id_idx ON products (catalog_id);");
            db.execSQL("CREATE INDEX IF NOT EXISTS region_id_idx ON events (region_id);");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The new exception carries no cause. The original error appears only in the printed
            // trace.
            throw new RuntimeException();
        } finally {
            db.endTransaction();
        }
    }

    // Each old version drops its changed tables and recreates the missing schema in one step.
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // createTables reruns every create statement, while each case drops only its listed
        // tables. The statements for tables that are kept, such as products, must therefore not
        // fail when the table already exists, and the rows in those tables survive.
        switch (oldVersion) {
            case 1:
                try {
                    db.execSQL("drop table if exists vendors");
                    db.execSQL("drop table if exists catalog");
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
            // From version 2 the events table is dropped as well, so its stored rows are lost.
            case 2:
                try {
                    db.execSQL("drop table if exists events");
                    db.execSQL("drop table if exists vendors");
                    db.execSQL("drop table if exists catalog");
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
            case 3:
                try {
                    db.execSQL("drop table if exists vendors");
                    db.execSQL("drop table if exists catalog");
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
            case 4:
                try {
                    db.execSQL("drop table if exists events");
                    db.execSQL("drop table if exists catalog");
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
            case 5:
                try {
                    db.execSQL("drop table if exists catalog");
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
            case 6:
                try {
                    db.execSQL("drop table if exists region");
                    createTables(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
                break;
        }
    }

    /**
     * SQLiteOpenHelper already wraps onUpgrade in a transaction, so the transaction opened by
     * onCreate nests inside it along with the drops that came before.
     */
    protected void createTables(final SQLiteDatabase db) {
        onCreate(db);
    }
}
