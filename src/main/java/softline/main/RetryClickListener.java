/*
 * Marks a retry on the splash fragment, then cancels the dialog so its cancel listener restarts
 * loading.
 */
package softline.main;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final SplashFragment fragment;

    RetryClickListener(SplashFragment splashFragment) {
        fragment = splashFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The cancel listener reads this flag to decide whether to restart.
        fragment.retryRequested = true;
        dialog.cancel();
    }
}
