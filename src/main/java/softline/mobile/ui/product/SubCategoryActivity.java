/*
 * Lists the child categories of the parent_id category given in the launching intent, titled with
 * parent_title. A cursor loader with id 1 queries the catalog content provider for rows tied to
 * that parent. The loader is started in onResume and destroyed in onPause. Each finished cursor is
 * swapped into a name-only SimpleCursorAdapter created on the first load, and taps go to
 * SubCategoryItemClickListener.
 */
package softline.mobile.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import softline.mobile.R;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.dao.CatalogColumns;
import softline.mobile.ui.base.BaseSearchActivity;

public class SubCategoryActivity extends BaseSearchActivity implements
LoaderManager.LoaderCallbacks{

	
	protected CursorAdapter adapter;
	protected ListView categoryList;
	/**
	 * Read from the parent_id extra, defaulting to 0 when it is absent.
	 */
	protected int parentId;
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		parentId = intent.getIntExtra("parent_id", 0);
		
		initLayout();
		setupList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean superResult = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_actions, menu);
		setupSearchMenu(menu);
		return superResult;
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_sub_category);
	}
	
	@Override
	protected CharSequence getExtraTitle() {
		return getIntent().getStringExtra("parent_title");
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// No selection, arguments or sort order are passed. The URI built from parentId alone
		// decides which rows return, with the CatalogColumns.columns projection.
		return new CursorLoader(this, CatalogContentProvider.refIdUri(parentId), CatalogColumns.columns, null, null, null);
	}

	public void onCursorLoaded(Loader loader, Cursor data) {
		// Only loader 1 is handled; any other id is ignored.
		switch(loader.getId()) {
		case 1:
			// The adapter is created and attached on the first load only. Later loads just swap in
			// the new cursor.
			if(adapter == null) {
				createAdapter();
				categoryList.setAdapter(adapter);
			}
			adapter.swapCursor(data);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clearing the cursor stops the adapter from reading one the loader is about to close.
		adapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because the loader is destroyed on pause and created again on resume, the list is
		// queried afresh each time the screen returns.
		getSupportLoaderManager().destroyLoader(1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSupportLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	
	@SuppressLint("InflateParams")
	protected void setupList() {
		categoryList = (ListView) findViewById(R.id.catalogSubCategoryListView);
		// The list is registered for a context menu, and its header dividers are turned off.
		registerForContextMenu(categoryList);
		categoryList.setHeaderDividersEnabled(false);
		categoryList.setOnItemClickListener(new SubCategoryItemClickListener(this));
	}
	
	protected void createAdapter() {
		// Starts with no cursor and flags 0, so the adapter does not requery by itself. Data
		// arrives only through swapCursor.
		adapter = new SimpleCursorAdapter(this, R.layout.list_item_standart, null,
				new String[] {"name"},
				new int[] { R.id.listItemTextView}, 0);
	}
}
