/*
 * Loads type 8 products through a PriceDao opened on the background thread. It hands the cursor on
 * through CursorLoadTask's delivery and then closes the DAO.
 */
package softline.mobile.ui;

import android.content.Context;
import android.database.Cursor;

import softline.mobile.db.dao.PriceDao;

public class RecommendedProductsLoadTask extends CursorLoadTask {
	
	protected PriceDao priceDao;
	
	@Override
	protected Object doInBackground(Object... params) {		
		return queryProducts((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverCursor((Cursor)result);
	}	

	public RecommendedProductsLoadTask(Context context, CursorFragment fragment)
	{
		super(context, fragment);		
	}
	
	/**
	 * priceDao is null if queryProducts never ran.
	 */
	protected void closePriceDao() {
		if (priceDao != null)
			priceDao.close();
	}
	
	protected Cursor queryProducts(Void... params) {		
		priceDao = new PriceDao(context);
		// The products.type that VipProductSync stores recommended products under.
		int vipProductType = 8;
   		return priceDao.queryProducts(vipProductType);
	}

	@Override
	protected void deliverCursor(Cursor cursor) {
		// The DAO is closed only after delivery, once the fragment has taken the cursor or the
		// task has closed it.
		super.deliverCursor(cursor);
		
		closePriceDao();
	}
}
