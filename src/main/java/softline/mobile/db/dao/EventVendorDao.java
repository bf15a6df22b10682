/*
 * Bulk-fills and clears the events_vendors link table. After a successful change it notifies both
 * the events and the vendors content URIs, so observers of either list reload. Each public method
 * closes this DAO's helper before returning.
 */
package softline.mobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.contentProvider.VendorContentProvider;

public class EventVendorDao extends BaseDao {
    public EventVendorDao(Context context) {
        super(context);
    }

    /**
     * Inserts every row in one transaction and returns the row count. It returns 0 if any row
     * fails, in which case none of the rows are kept.
     */
    public int insertEventVendors(List<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                long id = db.insert("events_vendors", null, v);
                // SQLiteDatabase.insert reports failure with -1 rather than throwing. Turning that
                // into an exception skips setTransactionSuccessful, so endTransaction rolls the
                // whole batch back.
                if (id <= 0) {
                    throw new SQLException("Failed to insert row into " + "events_vendors");
                }
            }
            db.setTransactionSuccessful();
            // Notifications are sent only after the transaction has been marked successful. They
            // go out before endTransaction actually commits.
            context.getContentResolver().notifyChange(EventContentProvider.eventsUri, null);
            context.getContentResolver().notifyChange(VendorContentProvider.vendorsUri, null);
            return values.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            close();
        }
        // Reached only through the catch block, after the rollback.
        return 0;
    }

    /**
     * Deletes every link row with no where clause. It returns the number of rows removed and
     * notifies both URIs even when that number is 0.
     */
    public int deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        int res = db.delete("events_vendors", null, null);
        context.getContentResolver().notifyChange(EventContentProvider.eventsUri, null);
        context.getContentResolver().notifyChange(VendorContentProvider.vendorsUri, null);
        close();
        return res;
    }
}
