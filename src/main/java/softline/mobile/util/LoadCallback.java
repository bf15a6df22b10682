package softline.mobile.util;

/**
 * Told whether the OAuth tokens were obtained.
 */
public interface LoadCallback {

    public void onAuthorized();
    public void onAuthorizationFailed();

}
