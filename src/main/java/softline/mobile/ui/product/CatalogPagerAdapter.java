/*
 * Builds the two pages of the catalog pager: a category list in slot 0 and a vendor list in slot
 * 1.
 */
package softline.mobile.ui.product;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import softline.mobile.ui.base.BasePagerAdapter;

public class CatalogPagerAdapter extends BasePagerAdapter {

	final CatalogActivity catalogActivity;
	
	public CatalogPagerAdapter(CatalogActivity activity,
			FragmentManager fragmentManager) {
		super(activity, fragmentManager);
		catalogActivity = activity;
	}

	@Override
	protected Fragment[] createFragments() {
		// The array length comes from the base adapter's titles. That array needs at least two
		// entries for the two assignments below, and any extra slots stay null.
		fragments = new Fragment[titles.length];
		fragments[0] = new CatalogCategoryFragment();
		fragments[1] = new CatalogVendorFragment();
		return fragments;
	}
}
