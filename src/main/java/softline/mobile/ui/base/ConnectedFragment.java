/*
 * Base fragment that creates a network checker from the application context in onCreate and drops
 * it in onDestroy. isOnline returns false whenever no checker exists, so calls before onCreate or
 * after onDestroy report offline.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import softline.mobile.util.NetworkChecker;

public class ConnectedFragment extends Fragment {

    protected NetworkChecker connectionChecker;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        connectionChecker = new NetworkChecker(context);
    }

    public boolean isOnline() {
        return connectionChecker != null ? connectionChecker.isOnline() : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionChecker = null;
    }
}
