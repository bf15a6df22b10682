/*
 * Shows recommended products as a two-column table of tiles, loaded through
 * RecommendedProductsLoadTask whenever CursorFragment starts. onCursorLoaded stores the cursor,
 * binds one tile per row with its name, formatted price and network image, and places the tiles in
 * pairs into table rows. Each tile is tagged with its cursor position, so onClick can move the
 * still-open cursor back to that row and pass its data to the product detail screen. loadData
 * switches a loading state on, and onCursorLoaded switches it off.
 */
package softline.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import softline.mobile.R;
import softline.mobile.util.JsonCursorMapper;
import softline.mobile.util.ViewUtils;
import softline.mobile.ui.elements.SwipableTabHost;
import softline.mobile.ui.product.CatalogActivity;
import softline.mobile.ui.product.ProductDetailActivity;

public class RecommendedProductsFragment extends CursorFragment implements OnClickListener {
	
	public static String TAG = "RecommendedProductsFragment";

	/**
	 * The mainRecommendedProductsTable, reset by initContainer and dropped in onDestroyView along
	 * with the rest of the view.
	 */
	protected TableLayout container;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View fragmentView = inflater.inflate(R.layout.fragment_recommended_products, container, false);
		
		tabHost = (SwipableTabHost)getActivity().findViewById(android.R.id.tabhost);
		
		final View goToCatalogButton = fragmentView.findViewById(R.id.goToCatalogButton);
		goToCatalogButton.setOnClickListener(this);		
		return fragmentView;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		container = null;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())  {
		case (R.id.goToCatalogButton):
			Intent goToCatalog = new Intent(context, CatalogActivity.class);
			startActivity(goToCatalog);			
			break;
		default:
			// Tile clicks act only while the cursor is held and tab index 0 is current; the tag
			// set in bindProductItem picks the row.
			if (cursor != null && tabHost.getCurrentTab() == 0) {
				cursor.moveToPosition(Integer.valueOf(v.getTag().toString()));				
				openProductDetail(cursor);						
			}
			break;				
		}		
	}
	
	protected void openProductDetail(Cursor cursor) {
		
		Intent productDetailActivity = new Intent(context, ProductDetailActivity.class);
		// The current row becomes a map, and the cast to HashMap lets the Serializable overload of
		// putExtra take it.
		productDetailActivity.putExtra("product_item", 
				(HashMap)new JsonCursorMapper().cursorToMap(cursor));
		productDetailActivity.putExtra("product_name", cursor.getString(cursor.getColumnIndex("name")));
		startActivity(productDetailActivity);
	}
	
	protected SpannableString formatPrice(Cursor cursor) {
		
		return new SpannableString(String.format(getString(R.string.vip_product_price), 
				ViewUtils.formatNumber(cursor.getString(cursor.getColumnIndex("price")))));
	}
	
	/**
	 * The span makes the text 21 dip from index 2 up to five characters before the end, so a
	 * 12-character string gets indices 2 to 6 enlarged. Strings shorter than 7 characters instead
	 * end the span one character before the end, so a 5-character string gets indices 2 and 3.
	 */
	protected void setPriceText(TextView productPriceTextView, SpannableString priceStr) {
		// позиция цифрового значения стоимости
		int dolSignIndex = 2;
		// находим индекс позиции десятичной части
		int decimalPointIndex = priceStr.length() - 5;
		if (decimalPointIndex < dolSignIndex)
			decimalPointIndex = priceStr.length() - 1;
		priceStr.setSpan(new AbsoluteSizeSpan(21, true),
				dolSignIndex, decimalPointIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// устанавливаем цену
		productPriceTextView.setText(priceStr, BufferType.SPANNABLE);
	}
	
	protected void bindProductItem(Cursor cursor, View view, com.android.volley.toolbox.ImageLoader imageLoader) {
		
		TextView productNameTextView = (TextView)view.findViewById(R.id.vipProductNameTextView);
		
		productNameTextView.setText(cursor.getString(cursor.getColumnIndex("name")));			
		
		TextView productPriceTextView = (TextView)view.findViewById(R.id.vipProductPriceTextView);
		
		setPriceText(productPriceTextView, formatPrice(cursor));
		
		NetworkImageView productImageView = (NetworkImageView)view.findViewById(R.id.vipProductImageView);
		productImageView.setImageUrl(cursor.getString(cursor.getColumnIndex("image")), 
				imageLoader);
		
		// Tagging here means every bound tile carries the row position that onClick needs.
		view.setTag(cursor.getPosition());		
	}	
	
	@SuppressLint("InflateParams")
	protected TableRow createRow(LayoutInflater li) {
		
		return (TableRow)li.inflate(R.layout.main_vip_products_row, null);					
	}
	
	protected void initContainer(View fragView) {
		
		this.container = (TableLayout)fragView.findViewById(R.id.mainRecommendedProductsTable);
		this.container.removeAllViews();		
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onCursorLoaded(Cursor cursor) {
		View fragView = getView();
		if (fragView != null) {
		
			setLoading(false);
			
			TextView emptyProductsTextView = (TextView)fragView.findViewById(R.id.mainVipProductsEmptyTextView);
			emptyProductsTextView.setVisibility(View.GONE);
			
			this.cursor = cursor;
			
			initContainer(fragView);	
			
			// A new cache and loader for each load, shared by all tiles of this pass.
			com.android.volley.toolbox.ImageLoader imageLoader = newImageLoader();
			
			int vipProductsCount = cursor.getCount();
			
			if (vipProductsCount > 0) {
				// Rewinds so the loop starts at row 0, which makes the first tile even and opens
				// the first table row.
				cursor.moveToPosition(-1);	
	            
				LayoutInflater li = getLayoutInflater(null);
	    		TableRow productRow = null;
	    		
	    		while (cursor.moveToNext()) {
	    			
	    			RelativeLayout gridItem = (RelativeLayout)li.inflate(R.layout.vip_products_grid_item, null);	    				    			
	    			gridItem.setOnClickListener(this);	    				    						    	
			    			
			    	bindProductItem(cursor, gridItem, imageLoader);	    				    					
			    					    			
			    	// Even positions open a new TableRow and fill its first cell; odd ones fill
			    	// the second cell of the row made just before. Five products give rows (0,1),
			    	// (2,3) and (4), with the last second cell empty.
			    	if (cursor.getPosition() % 2 == 0) {
			    		// добавляем строку таблицы
			    		productRow = createRow(li);
			    		container.addView(productRow);
			    		// добавляем первый элемент в строку
			    		FrameLayout firstGridElement = (FrameLayout)productRow.findViewById(R.id.firstGridElement);
			    		firstGridElement.addView(gridItem);
			    	} else {
			    		// добавляем второй элемент в строку
			    		if (productRow != null) {
				    		FrameLayout secondGridElement = (FrameLayout)productRow.findViewById(R.id.secondGridElement);
				    		secondGridElement.addView(gridItem);
			    		}
			    	}	
	    		}
			}
			
			View goToCatalogButton = fragView.findViewById(R.id.goToCatalogButton);
			// Shown after any successful load; showEmpty leaves its visibility unchanged.
			goToCatalogButton.setVisibility(View.VISIBLE);
			// уведомляем основную активити
			notifyActivity();
		} else {
			// The view is gone: the result is closed, not kept.
			cursor.close();
		}
	}

	@Override
	public void loadData() {
		// Loading is switched on before the task starts, and onCursorLoaded switches it off.
		setLoading(true);
		RecommendedProductsLoadTask productLoader = new RecommendedProductsLoadTask(getActivity().getApplicationContext(), this);
		productLoader.execute(new Void[0]);		
	}

	@Override
	public void showEmpty() {
		View fragView = getView();
		if (fragView != null) {
		    TextView emptyProductsTextView = (TextView)fragView.findViewById(R.id.mainVipProductsEmptyTextView);
			emptyProductsTextView.setVisibility(View.VISIBLE);
			initContainer(fragView);
		}		
	}	
}
