/*
 * Base for retained fragments whose data is filtered by a vendor chosen in a VendorHeader, where
 * vendor id 0 means no vendor is selected. The fragment creates filterPreferences and the
 * application context once. A subclass must assign vendorHeader before onDetach, selectVendor,
 * getVendorId or reloadIfVendorSet run, since they use it directly. VendorCursorTask calls
 * resetVendor and loadData after checking the vendor list.
 */
package softline.mobile.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import softline.mobile.R;
import softline.mobile.util.FilterPreferences;

public abstract class BaseVendorFragment extends Fragment {

    protected VendorHeader vendorHeader;
    protected FilterPreferences filterPreferences;
    public Context appContext;
    /**
     * VendorCursorTask clears this after its first loadData call, so later vendor list checks do
     * not reload the data again.
     */
    protected boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        initVendorStore();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Supplies no view; subclasses provide the layout.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attach sets this. The application context outlives each activity, which
        // matters because the instance is retained.
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
    }

    abstract protected void loadData();

    protected void initVendorStore() {
        if (filterPreferences == null) {
            filterPreferences = new FilterPreferences(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        vendorHeader.detachView();
    }

    public void selectVendor(int id, String name) {
        // The id and the header text are set separately because VendorHeader.setVendorId does not
        // touch the view.
        vendorHeader.setVendorId(id);
        vendorHeader.setHeaderText(name);
    }

    public int getVendorId() {
        return vendorHeader.getVendorId();
    }

    public boolean isRefreshAllowed() {
        return false;
    }

    protected void resetVendor() {
        vendorHeader.setVendorId(0);
        vendorHeader.setHeaderText(getResources().getString(R.string.vendors_default));
    }

    /**
     * Acts only when a vendor is selected: it goes back to the default header and reloads the
     * unfiltered data. With id 0 it does nothing.
     */
    public void reloadIfVendorSet() {
        if (vendorHeader.getVendorId() > 0) {
            resetVendor();
            loadData();
        }
    }
}
