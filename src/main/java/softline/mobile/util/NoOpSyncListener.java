/*
 * Serves as a SyncTask's callback when none was given, so sync code can call it without null
 * checks; both events are ignored.
 */
package softline.mobile.util;

import com.android.volley.VolleyError;

class NoOpSyncListener implements SyncCallback {

    final SyncTask owner;

    NoOpSyncListener(SyncTask owner) {

        this.owner = owner;
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
