/*
 * Backs a tab screen's ViewPager with a fixed array of fragments built once in the constructor, so
 * getItem returns the same instance for a position every time. The page count comes from fragments
 * and the page titles from titles, so the two must have equal length.
 */
package softline.mobile.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of a tab screen: one fragment per tab title, made once by createFragments, which
 * subclasses fill in the order of the titles.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    protected String[] titles;
    protected Fragment[] fragments;

    public BasePagerAdapter(BaseTabActivity activity, FragmentManager fm) {
        super(fm);
        // Read before createFragments, which sizes the pages by the titles.
        titles = activity.getTabTitles();
        fragments = createFragments();
    }

    protected abstract Fragment[] createFragments();

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for this only when its FragmentManager holds no fragment for
        // the position.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
