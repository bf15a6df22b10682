/*
 * Keeps a TabHost and a ViewPager in step for a paged screen. initTabs must run after the layout
 * is set. It builds one empty-content tab per title and restores the saved tab, and only then
 * builds the pager and moves it to that tab. After that, onTabChanged moves the pager and
 * onPageSelected moves the tabs, while onSaveInstanceState stores the current tab under
 * tabPositionKey.
 */
package softline.mobile.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import softline.mobile.util.ViewUtils;

/**
 * Screen whose pages sit in a ViewPager, with one tab per title of getTabTitles in the TabHost
 * android.R.id.tabhost. The tabs only select pages: their content is an empty view, and the tab
 * and the page follow each other.
 */
public abstract class BaseTabActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    protected static String tabPositionKey = "tab_position";

    /**
     * A TabHost or a SwipableTabHost in the layout; the pager already follows swipes.
     */
    protected TabHost tabHost;
    protected ViewPager viewPager;
    protected BasePagerAdapter adapter;

    protected abstract String[] getTabTitles();

    protected abstract BasePagerAdapter createPagerAdapter();

    protected abstract ViewPager getPager();

    protected void initTabs(Bundle savedInstanceState) {
        initTabHost(savedInstanceState);
        setupViewPager();
    }

    protected void initTabHost(Bundle savedInstanceState) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        String[] titles = getTabTitles();
        for (int i = 0; i < titles.length; i++) {
            View tabView = ViewUtils.createTabTitle(titles[i], getLayoutInflater());
            // Tags run TAB_0, TAB_1 and so on, but tabs are matched to pages by index, not by tag.
            TabHost.TabSpec spec = tabHost.newTabSpec("TAB_" + Integer.toString(i));
            spec.setIndicator(tabView);
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    // A fresh empty view per tab, since the page content lives in the pager.
                    return new View(BaseTabActivity.this);
                }
            });
            tabHost.addTab(spec);
        }
        if (savedInstanceState != null) {
            tabHost.setCurrentTab(savedInstanceState.getInt(tabPositionKey, 0));
        }
        // Set after the tabs are added, so only later tab changes reach onTabChanged.
        tabHost.setOnTabChangedListener(this);
    }

    protected void setupViewPager() {
        viewPager = getPager();
        adapter = createPagerAdapter();
        viewPager.setAdapter(adapter);
        // Must follow initTabHost, which sets the current tab; with a saved position of 2, the
        // pager opens on page 2.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost must exist, so initTabs has to run before the state is saved.
        outState.putInt(tabPositionKey, tabHost.getCurrentTab());
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is ignored; the index of the current tab is the page position.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        // The tab change made here calls onTabChanged, which sets the pager to the position it
        // already shows.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
