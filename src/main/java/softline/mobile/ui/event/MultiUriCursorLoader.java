/*
 * Runs one content resolver query per uri and returns their rows in one MergeCursor, rows of
 * uris[0] first. Each query gets its own entry of selections but shares projection, selectionArgs
 * and sortOrder, so every selection must take the same arguments in the same order.
 */
package softline.mobile.ui.event;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

public class MultiUriCursorLoader extends AsyncTaskLoader {
    Context context;
    String[] projection;
    String[] selectionArgs;
    String[] selections;
    String sortOrder;
    Uri[] uris;

    public MultiUriCursorLoader(Context context, Uri[] uris, String[] projection, String[] selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.context = context;
        this.uris = uris;
        this.projection = projection;
        this.selections = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Object loadInBackground() {
        return queryMergedCursor();
    }

    /**
     * selections needs at least as many entries as uris; an empty uris array gives a merged cursor
     * with no rows.
     */
    public Cursor queryMergedCursor() {
        Cursor[] cursors = new Cursor[this.uris.length];
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = this.context.getContentResolver().query(this.uris[i], this.projection, this.selections[i], this.selectionArgs, this.sortOrder);
        }
        return new MergeCursor(cursors);
    }
}
