/*
 * Hosts the product list of one vendor, titled with the vendor_name extra of the launching intent.
 * It adds the shared search actions to the menu, and Up closes the screen.
 */
package softline.mobile.ui.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import softline.mobile.R;
import softline.mobile.ui.base.BaseSearchActivity;

public class VendorProductsActivity extends BaseSearchActivity {

	/**
	 * These intent extra keys are also read by VendorProductsFragment, which uses them to choose
	 * the vendor whose products it loads.
	 */
	public static String vendorIdKey = "vendor_id";
	public static String vendorNameKey = "vendor_name";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_vendor_products);
	}
	
	@Override
	protected CharSequence getExtraTitle() {
		return getIntent().getStringExtra(vendorNameKey);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menu is built first, then the search actions are inflated and wired. The base
		// class's result is returned.
		boolean superResult = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_actions, menu);
        setupSearchMenu(menu);
        return superResult;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity. Every other item goes to the base class, and its result is
		// returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
