/*
 * Vendor filter bar for the webinar list. It keeps a VendorHeader bound to the vendor text view
 * and fills it through WebinarVendorLoadTask. It opens VendorFilterFragment on request and applies
 * the chosen vendor through SeminarsActivity. City and country filters are hidden.
 */
package softline.mobile.ui.event;

import android.view.View;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.ui.base.BaseVendorFragment;
import softline.mobile.ui.base.VendorHeader;
import softline.mobile.util.ViewUtils;

public class WebinarFiltersGroupFragment extends BaseVendorFragment {

    protected boolean isWebinar = true;

    public static String TAG = "WebinarFiltersGroupFragment";

    @Override
    protected void loadData() {
        // The host must be a SeminarsActivity; a detached fragment has no activity and skips the
        // call.
        SeminarsActivity activity = (SeminarsActivity) getActivity();
        if (activity != null)
            activity.applyVendorFilter(vendorHeader.getVendorId());
    }

    private void loadVendors() {
        WebinarVendorLoadTask task = new WebinarVendorLoadTask(this);
        task.execute(new VendorHeader[]{vendorHeader});
    }

    @Override
    protected void initVendorStore() {
        super.initVendorStore();
        // The header is created only once, starting at vendor 0, and the vendor list is loaded
        // only then.
        if (vendorHeader == null){
            vendorHeader = new VendorHeader(0, getResources());
            resetVendor();
            loadVendors();
        }
    }

    @Override
    public boolean isRefreshAllowed() {
        // False before initVendorStore has created the header.
        return (vendorHeader != null && vendorHeader.isDisabled());
    }

    public void refresh() {
        firstLoad = true;
        loadVendors();
    }

    public void setupFilterViews(View view) {
        TextView vendorFilterTextView = (TextView) view.findViewById(R.id.vendorFilterTextView);
        vendorHeader.attachView(vendorFilterTextView);
        view.findViewById(R.id.cityFilterTextView).setVisibility(View.GONE);
        view.findViewById(R.id.countryFilterTextView).setVisibility(View.GONE);
        view.findViewById(R.id.cityFilterTitleTextView).setVisibility(View.GONE);
        view.findViewById(R.id.countryFilterTitleTextView).setVisibility(View.GONE);
        vendorHeader.refreshHeader();
    }

    public void openVendorFilter() {
        if(this.vendorHeader.isDisabled()) return;
        long startTime = System.currentTimeMillis();
        // The window runs from now to the value from ViewUtils.plusThreeMonths. Region 0 and the
        // current vendor are passed, and isWebinar makes the dialog ignore the region.
        long endTime = ViewUtils.plusThreeMonths(startTime);
        ViewUtils.showDialog(getFragmentManager(), "vendor_filter", VendorFilterFragment.newInstance(isWebinar, startTime, endTime, 0, vendorHeader.getVendorId()));
    }
}
