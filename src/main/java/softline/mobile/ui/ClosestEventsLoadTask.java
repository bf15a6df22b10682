/*
 * Fetches on the background thread up to six events joined with regions, keeping those whose
 * start_date is at or after the current time in milliseconds, earliest first; the LIMIT rides in
 * the sort clause. CursorLoadTask then hands the cursor to the fragment.
 */
package softline.mobile.ui;

import android.content.Context;
import android.database.Cursor;

import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.dao.EventColumns;

public class ClosestEventsLoadTask extends CursorLoadTask {
	
	public ClosestEventsLoadTask(Context context, CursorFragment fragment)
	{
		super(context, fragment);		
	}
	
	@Override
	protected Object doInBackground(Object... params) {		
		return queryClosestEvents((Void[])params);
	}
	
	protected Cursor queryClosestEvents(Void... params) {		
		return context.getContentResolver().query(EventContentProvider.regionsJoinUri,
    			EventColumns.columns, "events.start_date >= ?", 
    			new String[] { String.valueOf(System.currentTimeMillis()) },
    			"start_date ASC LIMIT 6");
	}	
}
