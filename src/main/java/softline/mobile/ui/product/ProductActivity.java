/*
 * Hosts the product list of one category. It picks the layout, titles the action bar with the
 * category name from the launching intent, adds the shared search actions to the menu and closes
 * on the Up button.
 */
package softline.mobile.ui.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import softline.mobile.R;
import softline.mobile.ui.base.BaseSearchActivity;

public class ProductActivity extends BaseSearchActivity{
	/**
	 * These intent extra keys are also read by ProductsFragment, which uses the same extras to
	 * choose the category it loads.
	 */
	public static String categoryIdKey = "category_id";
	public static String categoryNameKey = "category_name";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_product);
	}
	
	@Override
	protected CharSequence getExtraTitle() {
		return getIntent().getStringExtra(categoryNameKey);
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean superResult = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_actions, menu);
		setupSearchMenu(menu);
		return superResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity instead of navigating to a parent. Every other item goes to the
		// base class, and its answer is returned.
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
