/*
 * Reports a finished sync; Volley errors arrive through the inherited onErrorResponse.
 */
package softline.mobile.util;

import com.android.volley.Response;

public interface SyncCallback extends Response.ErrorListener {

    void onFinished();
}
