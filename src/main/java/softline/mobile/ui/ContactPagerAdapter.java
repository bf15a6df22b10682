/*
 * Supplies the three contact pages in a fixed order: software, events and about.
 */
package softline.mobile.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import softline.mobile.ui.base.BasePagerAdapter;

public class ContactPagerAdapter extends BasePagerAdapter {

	final ContactActivity activity;
	
	
	public ContactPagerAdapter(ContactActivity activity, FragmentManager fm) 
	{
		super(activity, fm);
		this.activity = activity;
	}	

	@Override
	protected Fragment[] createFragments() 
	{
		// Sized from the titles the base adapter holds; indexes 0 to 2 are set, so titles needs
		// three or more entries.
		fragments = new Fragment[titles.length];
		
		fragments[0] =  new ContactSoftwareFragment();
		fragments[1] =  new ContactEventsFragment();
		fragments[2] =  new ContactAboutFragment();
		
		return fragments;
	}

}
