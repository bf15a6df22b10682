/*
 * Receives a cursor once an asynchronous request has built it.
 */
package softline.mobile.util;

import android.database.Cursor;

public interface CursorCallback {
    void onCursorReady(Cursor cursor);
}
