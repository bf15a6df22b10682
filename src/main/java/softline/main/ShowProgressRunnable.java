/*
 * Runs after the splash delay: reveals the progress bar if a view exists and records that the
 * delay passed.
 */
package softline.main;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final SplashFragment fragment;

    ShowProgressRunnable(SplashFragment splashFragment) {
        fragment = splashFragment;
    }

    @Override
    public void run() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
        // Set even when no view exists, so the next view shows the bar at once.
        fragment.delayElapsed = true;
    }
}
