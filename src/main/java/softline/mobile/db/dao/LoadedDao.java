/*
 * Reads and replaces the loaded rows, which are keyed by a type and a parent_id. markLoaded first
 * deletes the matching row, so as long as rows are written only through it, each (type, parent_id)
 * pair has at most one row. Each method opens the database and closes it again before returning.
 */
package softline.mobile.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class LoadedDao extends BaseDao {
    public LoadedDao(Context context) {
        super(context);
    }

    /**
     * The parameters come in the order parentId, type, but the where arguments are bound as type
     * first. The list may be empty. mapCursor has already closed the cursor.
     */
    public List getLoaded(String parentId, String type) {
        SQLiteDatabase db = getReadableDatabase();
        List res = mapCursor(db.query("loaded", LoadedColumns.columns, "type = ? and parent_id = ?",
                new String[]{type, parentId}, null, null, null));
        db.close();
        return res;
    }

    /**
     * Replaces the row for this pair. For example, markLoaded(7, "12", "3", "40") removes the
     * existing type "7"/parent "12" row and inserts pages "3" and counts "40", with the current
     * time in milliseconds. type is stored as its decimal string, the same form deleteLoaded and
     * getLoaded bind.
     */
    public void markLoaded(Integer type, String parentId, String pages, String counts) {
        deleteLoaded(Integer.toString(type), parentId);
        // values is the instance-wide ContentValues, so it is cleared first to drop keys left by
        // an earlier call.
        values.clear();
        values.put("type", Integer.toString(type));
        values.put("pages", pages);
        values.put("parent_id", parentId);
        values.put("counts", counts);
        values.put("created_at", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("loaded", null, values);
        close();
    }

    /**
     * Returns the number of rows deleted, which is 0 when the pair was never marked.
     */
    public int deleteLoaded(String type, String parentId) {
        SQLiteDatabase db = getWritableDatabase();
        int res = db.delete("loaded", "type = ? AND parent_id = ?", new String[]{type, parentId});
        close();
        return res;
    }
}
