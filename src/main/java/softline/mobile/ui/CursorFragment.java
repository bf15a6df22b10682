/*
 * Base for fragments that show a cursor loaded off the UI thread. onStart calls the subclass's
 * loadData, whose task answers with onCursorLoaded or showEmpty, and onStop closes the held
 * cursor, so the data is reloaded on each start.
 */
package softline.mobile.ui;

import android.database.Cursor;

import softline.mobile.CustomApplication;
import softline.mobile.image.cache.TwoLevelImageCache;
import softline.mobile.ui.base.BaseFragment;
import softline.mobile.ui.elements.SwipableTabHost;

public abstract class CursorFragment extends BaseFragment {
	
	protected Cursor cursor;
	protected SwipableTabHost tabHost;
	
	protected CursorFragment()
	{		
	}
	
	protected void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}	
	
	protected com.android.volley.toolbox.ImageLoader newImageLoader() {
		// Each call builds a fresh two-level image cache and a Volley ImageLoader on the app's
		// shared request queue.
		TwoLevelImageCache cache = new TwoLevelImageCache(context, context.getPackageCodePath(), 10485760, BaseFragment.IMAGE_COMPRESS_FORMAT, 100);
		return new com.android.volley.toolbox.ImageLoader(CustomApplication.getRequestQueue(), cache) ;
	}	
	
	public abstract void loadData();	
	
	public abstract void onCursorLoaded(Cursor cursor);
	
	public abstract void showEmpty();
	
	protected void notifyActivity()  {
		// The cast requires the host to be MainActivity; a detached fragment gets null and skips
		// the call.
		MainActivity activity = (MainActivity)getActivity();
		if (activity != null)
			activity.scrollToSavedPosition();
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		loadData();
	}
	
	@Override
	public void onStop() {		
		super.onStop();
		closeCursor();
	}


	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		tabHost = null;
	}	

}
