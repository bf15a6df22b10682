/*
 * Handles cancellation of the splash error dialog by restarting the load, but only when the retry
 * button asked for it.
 */
package softline.main;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SplashFragment fragment;

    DialogCancelListener(SplashFragment splashFragment) {
        fragment = splashFragment;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (fragment.retryRequested) {
            // Reset first, since each finished step increments this counter toward the six the
            // fragment needs before moving on.
            fragment.loadedCount = 0;
            fragment.startLoading();
        }
    }
}
