/*
 * Tabbed contacts screen built on BaseTabActivity: it supplies the layout, the pager, the pager
 * adapter and the tab titles from resources, and on each tab change it scrolls the horizontal tab
 * strip to the selected tab.
 */
package softline.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.HorizontalScrollView;

import softline.mobile.R;
import softline.mobile.util.ViewUtils;
import softline.mobile.ui.base.BaseTabActivity;
import softline.mobile.ui.base.BasePagerAdapter;

public class ContactActivity extends BaseTabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(savedInstanceState);
        setupActionBar();
    }

    @Override
    public void onTabChanged(String id) {
        // The base class switches the tab first, so the scroll targets the newly current tab.
        super.onTabChanged(id);

        HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.contactsHorizontalScroll);
        ViewUtils.scrollToCurrentTab(tabHost, scrollView);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_contact);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delegates; menu handling, such as the home button, stays in the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected BasePagerAdapter createPagerAdapter() {
        return new ContactPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected String[] getTabTitles() {
        // The order of titles in the resource array sets the order of the tabs.
        return getResources().getStringArray(R.array.contacts_tabs);
    }

    @Override
    protected ViewPager getPager() {
        return (ViewPager) findViewById(R.id.contactsPager);
    }
}
