/*
 * Hosts the product detail screen, titled with the product_name extra of the launching intent,
 * with the shared search menu and with Up closing the screen.
 */
package softline.mobile.ui.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import softline.mobile.R;
import softline.mobile.ui.base.BaseSearchActivity;

public class ProductDetailActivity extends BaseSearchActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_product_detail);
	}
	
	@Override
	protected CharSequence getExtraTitle() {
		return getIntent().getStringExtra("product_name");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menu is built first, then the search actions are inflated and wired. The base
		// class's result is what gets returned.
		boolean superResult = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_actions, menu);
        setupSearchMenu(menu);
        return superResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The default case is listed first, but switch still matches home by value: Up finishes
		// the screen and any other item falls through to the base class.
		switch (item.getItemId()) {
		default:
			result = super.onOptionsItemSelected(item);
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return result;
	}
}
