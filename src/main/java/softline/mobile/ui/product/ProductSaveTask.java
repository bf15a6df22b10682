/*
 * Stores freshly received price versions in the background, marks the product as loaded for its
 * page type and sets pricesLoaded. Back on the main thread, it starts a ProductLoadTask that reads
 * the saved versions and renders them.
 */
package softline.mobile.ui.product;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;

import softline.mobile.db.dao.LoadedDao;
import softline.mobile.db.dao.PriceVersionDao;

public class ProductSaveTask extends AsyncTask<ArrayList, Integer, Void> {

	final ProductDetailFragment fragment;
	JSONArray pricesArray;

	public ProductSaveTask(ProductDetailFragment fragment, JSONArray pricesArray) {
		this.fragment = fragment;
		this.pricesArray = pricesArray;
	}

	@Override
	protected Void doInBackground(ArrayList... params) {
		return savePrices(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		startLoadTask(result);
	}

	protected Void savePrices(ArrayList... params) {
		ArrayList versions = params[0];

		PriceVersionDao versionDao = new PriceVersionDao(fragment.context);
		versionDao.insertVersions(versions, pricesArray);

		LoadedDao loadedDao = new LoadedDao(fragment.context);
		// This record is what ProductLoadTask.refreshIfStale later checks to decide whether these
		// prices have expired.
		loadedDao.markLoaded(fragment.pageType, String.valueOf(fragment.productId), "0", "0");
		fragment.pricesLoaded = true;

		return null;
	}

	protected void startLoadTask(Void result) {
		new ProductLoadTask(fragment).execute(fragment.productId);
	}
}
