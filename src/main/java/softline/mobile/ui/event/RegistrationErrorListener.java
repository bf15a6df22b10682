/*
 * Handles a failed registration request: it closes the progress dialog, asks the OAuth manager for
 * a new token when the failure is an authorization error, and in every case shows the fragment's
 * server-error dialog.
 */
package softline.mobile.ui.event;

import android.app.ProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import softline.mobile.util.OAuthManager;

class RegistrationErrorListener implements Response.ErrorListener {
    final EventRegistrationFragment fragment;
    final ProgressDialog progressDialog;
    final OAuthManager syncManager;

    RegistrationErrorListener(EventRegistrationFragment fragment, ProgressDialog progressDialog,
                              OAuthManager syncManager) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.syncManager = syncManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        if (error instanceof AuthFailureError) {
            syncManager.startRequestToken();
        }
        fragment.showConnectionWarning(true);
    }
}
