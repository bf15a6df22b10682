package softline.mobile.util;

/**
 * Notified at the start and at the end of a load.
 */
public interface LoadCallback {

    public void onLoadStarted();
    public void onLoadFinished();

}
