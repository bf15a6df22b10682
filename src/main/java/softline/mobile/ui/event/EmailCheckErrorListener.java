package softline.mobile.ui.event;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import softline.mobile.util.OAuthManager;

class EmailCheckErrorListener implements Response.ErrorListener {
    final EventRegistrationFragment fragment;
    final OAuthManager volleyRequest;

    EmailCheckErrorListener(EventRegistrationFragment fragment, OAuthManager volleyRequest) {
        this.fragment = fragment;
        this.volleyRequest = volleyRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError) {
            volleyRequest.startRequestToken();
        }
    }
}
