/*
 * Implemented by a host activity that SyncFragment tells when syncing is over.
 */
package softline.mobile.ui;

public interface SyncFinishedListener {
	
	public abstract void onSyncFinished();	
}
