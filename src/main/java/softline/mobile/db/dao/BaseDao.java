/*
 * Shared base for the table access classes. Each instance builds its own DatabaseAccess from the
 * Context, plus one reusable ContentValues and one JsonCursorMapper for subclasses. Subclasses
 * take a database handle, run a query, turn the cursor into a list through mapCursor and then call
 * close.
 */
package softline.mobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import softline.mobile.util.JsonCursorMapper;

public class BaseDao {
    protected Context context;
    protected DatabaseAccess dbAccess;
    protected ContentValues values;
    protected final JsonCursorMapper mapper = new JsonCursorMapper();

    public BaseDao(Context context) {
        this.context = context;
        this.values = new ContentValues();
        this.dbAccess = new DatabaseAccess(this.context);
    }

    /**
     * The cursor is closed as soon as it has been mapped, so a caller must not read from it
     * afterwards.
     */
    public List mapCursor(Cursor cursor) {
        List list = mapper.cursorToList(cursor);
        cursor.close();
        return list;
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbAccess.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbAccess.getReadableDatabase();
    }

    public void close() {
        dbAccess.close();
    }
}
