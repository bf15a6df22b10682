/*
 * BaseTabActivity drives the screen. This subclass supplies the layout, the pager, the tab titles
 * and the page adapter through its hooks, and keeps the selected tab title scrolled into view.
 * initTabs is called only after super.onCreate has returned.
 */
package softline.mobile.ui.product;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;

import softline.mobile.R;
import softline.mobile.ui.base.BasePagerAdapter;
import softline.mobile.ui.base.BaseTabActivity;
import softline.mobile.util.ViewUtils;

/**
 * Catalog screen with one tab per entry in catalog_tabs: top categories, then top vendors; the
 * pages come from CatalogPagerAdapter.
 */
public class CatalogActivity extends BaseTabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is passed on so the tab setup can restore the tab that was selected
        // before.
        initTabs(savedInstanceState);
    }

    @Override
    public void onTabChanged(String id) {
        // As on the contact screen, the tab strip scrolls so the selected title is visible.
        super.onTabChanged(id);

        // Looked up on every tab change rather than kept in a field.
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.catalogHorizontalScroll);
        ViewUtils.scrollToCurrentTab(tabHost, scrollView);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_catalog);
    }

    @Override
    protected BasePagerAdapter createPagerAdapter() {
        // Given the support fragment manager, so the adapter's pages are support fragments.
        return new CatalogPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.catalog_tabs);
    }

    @Override
    protected ViewPager getPager() {
        return (ViewPager) findViewById(R.id.catalogPager);
    }
}
