/*
 * One row of the sectioned event list. It is either an event, with an id, title, display time,
 * timestamp and cursor, or a header that carries only a title.
 */
package softline.mobile.ui.base;

import android.database.Cursor;

public class EventItem {

    protected String title;
    protected String time;
    protected Cursor cursor;
    protected int id;
    protected boolean header;
    protected long timestamp;

    public EventItem(int id, String title, String time, long timestamp, Cursor cursor) {
        this.title = title;
        this.time = time;
        this.id = id;
        this.header = false;
        this.timestamp = timestamp;
        this.cursor = cursor;
    }

    /**
     * Header items leave id, time, timestamp and cursor at their defaults, 0 or null.
     */
    public EventItem(String title) {
        this.title = title;
        this.header = true;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() { return timestamp; }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }
}
