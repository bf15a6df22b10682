/*
 * Runs the app's data sync tasks from a fragment with no view that is retained across activity
 * recreation. On each start every task is tried. A task syncs when the device is online and the
 * task is due; when it is offline but due, the activity shows an expired-data warning for that
 * task's index. If any task did not start, the listener hears at once that syncing is over;
 * results of started syncs arrive through SyncCallback and are passed on to the current activity.
 */
package softline.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import softline.mobile.ui.base.ConnectedFragment;
import softline.mobile.util.EventsSync;
import softline.mobile.util.SyncCallback;
import softline.mobile.util.SyncTask;
import softline.mobile.util.VipProductSync;

public class SyncFragment extends ConnectedFragment implements SyncCallback {
	
	protected SyncFinishedListener listener;
	protected SyncTask[] syncTasks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		// Retained, so onCreate is not called again when the activity is recreated, and the same
		// task array is kept.
		setRetainInstance(true);
		
		// context is set in onAttach, which runs before onCreate, so the tasks get a non-null
		// context.
		syncTasks = createSyncTasks();
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
		
		// Without this, notifySyncFinished has no listener and does nothing.
		if (activity instanceof SyncFinishedListener)	    
			listener = (SyncFinishedListener) activity;
		context = activity.getApplicationContext();
	}
	
	@Override
	public void onDetach() {		
		super.onDetach();
		listener = null;		
	}
	
	@Override
	public void onStop() {
		super.onStop();		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		runSyncTasks();		
	}	
	
	// если есть доступ к сети и данные устарели, осуществляем синхронизацию данных
	private boolean runSyncTask(final SyncTask task, int taskCode) {
		
		boolean syncStarted = false;
		
		boolean isOnline = isOnline();
		boolean isDue = task.isDue();
		
		if (isOnline && isDue) {			
			task.sync();
			syncStarted = true;
		} else {
			if (!isOnline && isDue) {				
				MainActivity activity = (MainActivity)getActivity();
				activity.showExpiredWarning(taskCode, task.getLastUpdate());
			}
		}
		
		return syncStarted;
	}
	
	protected void runSyncTasks()  {
		
		boolean allSyncsStarted = true;
		
		// runSyncTask comes before && so every task is tried, even after one fails to start.
		for (int i = 0; i < syncTasks.length; i++)
			allSyncsStarted = runSyncTask(syncTasks[i], i) && allSyncsStarted;
					
		// For example, products due while online and events not due gives false, so the listener
		// is told right away while the product sync still runs.
		if (!allSyncsStarted)
			notifySyncFinished();		
	}	
	
	public void notifySyncFinished() {		
		if (listener != null)
			listener.onSyncFinished();				
	}	
	
	// создаем массив задач синхронизации
	protected SyncTask[] createSyncTasks() {
		// Array order sets the warning code: 0 for VipProductSync, 1 for EventsSync.
		return new SyncTask[] {			
			new VipProductSync(context, this),
			new EventsSync(context, this)
		};		
	}
		
	@Override
	public void onFinished() {	
		// Null once the activity is gone; a new one syncs again on its start.
		if (getActivity() != null)
			((SyncCallback)getActivity()).onFinished();
	}

	@Override
	public void onErrorResponse(VolleyError error) {		
		// пробрасываем события наверх
		if (getActivity() != null)
			((SyncCallback)getActivity()).onErrorResponse(error);	
	}	
}
