package softline.main;

class ShowProgressRunnable implements Runnable {
    final SplashFragment fragment;

    ShowProgressRunnable(SplashFragment splashFragment) {
        fragment = splashFragment;
    }

    @Override
    public void run() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(0);
        }
        // Set even without a view, so the next created view shows progress at once.
        fragment.delayElapsed = true;
    }
}
