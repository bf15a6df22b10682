/*
 * Loads a product's cached price versions in the background, then decides what the detail screen
 * shows. refreshIfStale first checks the loaded record for the product and page type; if the
 * record is older than the cache lifetime, it deletes the cached prices and the record. Otherwise
 * the stored versions are read and built into the fragment's price tree. On the main thread
 * updateView renders the groups, requests prices from the network, or shows the no-internet
 * message.
 */
package softline.mobile.ui.product;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;
import java.util.Map;

import softline.mobile.R;
import softline.mobile.db.dao.LoadedDao;
import softline.mobile.db.dao.PriceVersionDao;

public class ProductLoadTask extends AsyncTask<Integer, Integer, List> {

	final ProductDetailFragment fragment;

	protected ProductLoadTask(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected List doInBackground(Integer... params) {
		return loadPriceVersions(params);
	}

	@Override
	protected void onPostExecute(List result) {
		updateView(result);
	}

	/**
	 * Returns true only when a record exists and has expired. Any record sets pricesLoaded, and
	 * removing an expired one resets it. Example: with a created_at of T, a current time of T +
	 * lifetime + 1 gives true, and T + lifetime gives false.
	 */
	protected boolean refreshIfStale(String id) {
		LoadedDao loadedDao = new LoadedDao(fragment.context);
		List loaded = loadedDao.getLoaded(id, String.valueOf(fragment.pageType));
		if (loaded.size() > 0) {
			fragment.pricesLoaded = true;
			Long createdAt = Long.parseLong(((Map)loaded.get(0)).get("created_at").toString());
			// Cached prices expired: drop them so they are requested again
			if (System.currentTimeMillis() - createdAt > fragment.getCacheLifetime()) {
				fragment.priceStorage.deleteByProduct(id);
				loadedDao.deleteLoaded(String.valueOf(fragment.pageType), id);
				fragment.pricesLoaded = false;
				return true;
			}
		}

		return false;
	}

	protected List loadPriceVersions(Integer... params) {
		Integer productId = params[0];

		PriceVersionDao priceVersionDao = new PriceVersionDao(fragment.context);
		// Staleness is checked with fragment.productId, but versions are read with the task's
		// first argument. A stale cache or a null priceStorage makes the method return null.
		if (!refreshIfStale(String.valueOf(fragment.productId))) {
			List versions = priceVersionDao.getVersions(String.valueOf(productId));
			if (fragment.priceStorage != null) {
				fragment.priceGroups = fragment.priceStorage.buildPriceTree(versions);
				return versions;
			}
		}

		return null;
	}

	protected void updateView(List versions) {
		// Rendering needs some versions or pricesLoaded, plus an attached activity. Otherwise an
		// online device fetches prices and an offline one swaps the preloader for the no-internet
		// message. When online, loaded and detached, nothing happens.
		if (((versions != null && versions.size() > 0) || fragment.pricesLoaded) && fragment.getActivity() != null) {
			fragment.renderPriceGroups();
		} else if (fragment.isOnline() && !fragment.pricesLoaded) {
			fragment.requestPrices();
		} else if (!fragment.isOnline()) {
			View rootView = fragment.getView();
			if (rootView != null) {
				fragment.hidePreloader();
				rootView.findViewById(R.id.noInternetMessage).setVisibility(View.VISIBLE);
			}
		}
	}
}
