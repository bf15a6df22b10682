/*
 * Answers two connectivity questions from system services: whether any network is currently
 * connected, and whether the device has telephony.
 */
package softline.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context ctx) {
        this.context = ctx;
    }

    /**
     * Scans every network that ConnectivityManager reports and returns true on the first one in
     * CONNECTED state. A missing manager, a null array or no connected entry gives false, so
     * connecting or suspended networks count as offline.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networks = manager.getAllNetworkInfo();
            if (networks != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static boolean hasTelephony(Context ctx) {
        // Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as telephony.
        if (((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }
}
