package softline.mobile.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Runs a query off the main thread and hands the Cursor to the fragment on the main thread.
 */
public abstract class CursorLoadTask extends AsyncTask {
	
	protected CursorFragment fragment;	
	protected Context context;
	
	@Override
	protected void onPostExecute(Object result) {		
		deliverCursor((Cursor)result);		
	}

	public CursorLoadTask(Context context, CursorFragment fragment)
	{
		this.context = context;		
		this.fragment = fragment;
	}
	
	protected void deliverCursor(Cursor cursor) 
	{
		// Fewer than two rows counts as empty. One row shows the empty view, and in that case the
		// cursor is closed here instead of being stored in the fragment.
		if (cursor.getCount() >= 2)
			fragment.onCursorLoaded(cursor);
		else {
			fragment.showEmpty();			
			cursor.close();
		}
	}
}
