package softline.mobile.ui.event;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import softline.mobile.ui.base.BasePagerAdapter;

public class SeminarsPagerAdapter extends BasePagerAdapter {

    final SeminarsActivity activity;

    public SeminarsPagerAdapter(SeminarsActivity activity, FragmentManager fm) {
        super(activity, fm);
        this.activity = activity;
    }

    /**
     * Page order is fixed: 0 is seminars and 1 is webinars. SeminarsActivity.onTabChanged treats
     * page 0 as seminars, and titles needs at least two entries.
     */
    @Override
    protected Fragment[] createFragments() {
        fragments = new Fragment[titles.length];
        fragments[0] = new VendorListFragment();
        fragments[1] = new WebinarVendorListFragment();
        return fragments;
    }
}
