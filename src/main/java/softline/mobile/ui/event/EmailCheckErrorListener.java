/*
 * Handles a failed email check request: an authorization failure asks the OAuth manager for a new
 * token, while any other error is dropped and leaves the fragment's emailValid as it was.
 */
package softline.mobile.ui.event;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import softline.mobile.util.OAuthManager;

class EmailCheckErrorListener implements Response.ErrorListener {
    final EventRegistrationFragment fragment;
    final OAuthManager syncManager;

    EmailCheckErrorListener(EventRegistrationFragment fragment, OAuthManager syncManager) {
        this.fragment = fragment;
        this.syncManager = syncManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError) {
            syncManager.startRequestToken();
        }
    }
}
