/*
 * Receives the server's email check answer, copies its boolean "result" into the fragment's
 * emailValid and redraws the registration warning text to match; a reply without that key only
 * prints a trace.
 */
package softline.mobile.ui.event;

import com.android.volley.Response;

import org.json.JSONObject;

class EmailCheckListener implements Response.Listener<JSONObject> {

    final EventRegistrationFragment fragment;

    EmailCheckListener(EventRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            fragment.emailValid = response.getBoolean("result");
            fragment.refreshWarning(fragment.emailValid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
