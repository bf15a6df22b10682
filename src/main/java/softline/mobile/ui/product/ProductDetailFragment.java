/*
 * Shows one product's details and prices. The product arrives as a serialized string map in the
 * activity's product_item extra. bindProduct fills in the header and description, sets up the
 * order buttons, then either starts background tasks for the category title and stored product or
 * redraws the priceGroups already held. requestPrices asks the server for prices through Volley;
 * onResponse maps the reply and hands it to a save task, while failures open one reusable error
 * dialog. Whether the long description is expanded and whether the dialog is up are saved and
 * restored across recreation.
 */
package softline.mobile.ui.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.db.dao.PriceManager;
import softline.mobile.ui.ContactActivity;
import softline.mobile.ui.base.BaseFragment;
import softline.mobile.ui.elements.TrackableScrollView;
import softline.mobile.util.DimensionUtils;
import softline.mobile.util.JsonCursorMapper;
import softline.mobile.util.NetworkChecker;
import softline.mobile.util.ViewUtils;
import softline.mobile.image.cache.TwoLevelImageCache;

public class ProductDetailFragment extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener{
	final protected int pageType = 7;
	protected boolean pricesLoaded = false;
	protected int productId;
	protected int catalogId;
	protected View rootView;
	/**
	 * List of price-group maps. Each holds a name and, under PriceManager.priceGroupsTable,
	 * sub-group maps that carry their own price lists under PriceManager.pricesTable. It is null
	 * until loaded, and renderPriceGroups needs it set.
	 */
	protected List priceGroups;
	protected PriceManager priceStorage;
	protected ImageLoader imageLoader;
	protected String pricesUrl;
	/**
	 * True while the full description is shown. It is saved as description_opened so a recreated
	 * view can reopen it.
	 */
	protected boolean descriptionOpened = false;
	/**
	 * Built lazily by showErrorDialog. It is dismissed and cleared in onDetach, so a later attach
	 * builds a fresh dialog for the new activity.
	 */
	protected AlertDialog errorDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// rootView must be set before bindProduct, because toggleDescription, hidePreloader and
		// the scroll setup all look views up through it.
		rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
		bindProduct(rootView);
		
		// A fresh view starts with the description collapsed, so a single toggle restores the
		// expanded state. A dialog that was showing at save time is shown again.
		if (savedInstanceState != null) {
			if(savedInstanceState.getBoolean("description_opened", false))
				toggleDescription();
			if(savedInstanceState.getBoolean("open_warning_dialog", false))
				showErrorDialog();
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pricesUrl = getActivity().getApplicationContext().getResources().getString(R.string.url_prices);
		super.onCreate(savedInstanceState); 
		// The price storage is built on the fragment's context and released in onDestroy.
		priceStorage = new PriceManager(context);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		priceStorage = null;
	}  
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	} 
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dismissing a showing dialog before dropping the reference keeps it from staying attached
		// to the departing activity.
		if(errorDialog != null) {
			if(errorDialog.isShowing())
				errorDialog.dismiss();
			errorDialog = null;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("description_opened", descriptionOpened);
		// Saved as true only while the dialog is on screen, so a dialog the user has already
		// closed is not reopened.
		outState.putBoolean("open_warning_dialog", errorDialog != null &&  errorDialog.isShowing());
	}
	
	/**
	 * The dialog is built once and then reused. The preloader is hidden only when the dialog is
	 * first built. A request failing after the screen is left shows nothing.
	 */
	protected void showErrorDialog() {
		if(getActivity() == null)
			return;
		if(errorDialog == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(R.string.server_error_message);
			dialog.setNeutralButton(R.string.try_later, null);
			errorDialog = dialog.create();
			hidePreloader();
		}
		errorDialog.show();
	}
	
	protected void initScrollTracking() {
		TrackableScrollView scrollView = (TrackableScrollView) rootView.findViewById(R.id.productDetailScrollView);
		setupScrollListener(scrollView, rootView);
	}
	
	protected void setupDescriptionToggle(View view) {
		// The read-more link is made visible here, and bindProduct calls this only for
		// descriptions longer than 200 characters.
		View readMore = view.findViewById(R.id.productDetailDescriptionMore);
		readMore.setVisibility(View.VISIBLE);
		readMore.setOnClickListener(new ReadMoreClickListener(this));		
	}
	
	protected void toggleDescription () {
		 
		// Switches between the excerpt view and the full-text view and swaps the link label.
		// descriptionOpened records which view is showing.
		View moreText = rootView.findViewById(R.id.productDetailDescriptionMoreTextView);
		View lessText = rootView.findViewById(R.id.productDetailDescriptionTextView);
		TextView readMore = (TextView)rootView.findViewById(R.id.productDetailDescriptionMore); 
		if(descriptionOpened) {

			moreText.setVisibility(View.GONE);
			lessText.setVisibility(View.VISIBLE);
			readMore.setText(getResources().getString(R.string.read_more_down));
			descriptionOpened = false;
		}
		else {
			moreText.setVisibility(View.VISIBLE);
			lessText.setVisibility(View.GONE);
			readMore.setText(getResources().getString(R.string.read_more_up));
			descriptionOpened = true;
		}
	}
	
	protected void bindProduct(View view) {
		// The extra must hold product_id, catalog_id and description. Otherwise the parseInt or
		// length calls below throw.
		Map<String, String> productItem = (Map<String, String>)getActivity().getIntent().getSerializableExtra("product_item");
		productId = Integer.parseInt(productItem.get("product_id"));
		
		String descriptionText = productItem.get("description");
		int descriptionLength = descriptionText.length();
		setTextById(view, R.id.productDetailTitleNameTextView, productItem.get("name"));
		setTextById(view, R.id.productDetailTitleSubcategoryTextView, productItem.get("catalog_name"));
		setTextById(view, R.id.productDetailTitleVendorTextView, productItem.get("vendor_name"));
		// long descriptions are shortened, the full text is shown on demand
		setTextById(view, R.id.productDetailDescriptionTextView, descriptionLength > 200 ? descriptionText.substring(0, 200) + "..." : descriptionText);
		// The full text is always set as well, so toggling only changes which view is visible.
		setTextById(view, R.id.productDetailDescriptionMoreTextView, descriptionText);
		// Example: a 250-character description shows its first 200 characters plus "..." and gets
		// the read-more link. One of exactly 200 characters is shown whole with no link.
		if(descriptionLength > 200)
			setupDescriptionToggle(rootView);

		NetworkImageView logoImage = (NetworkImageView) view.findViewById(R.id.productLogoImageView);
		// Each bind creates its own ImageLoader on the shared Volley queue, backed by a two-level
		// cache placed at the app's code path.
		imageLoader = new ImageLoader(CustomApplication.getRequestQueue(), new TwoLevelImageCache(context, context.getPackageCodePath(),
				10485760, IMAGE_COMPRESS_FORMAT, 100));
		logoImage.setImageUrl(productItem.get("image"), imageLoader);
		
		catalogId = Integer.parseInt(productItem.get("catalog_id"));
		setupOrderButtons(view);
		// With no price groups held yet, the category title and stored product are loaded by
		// background tasks. If this fragment already holds them, as when only its view is rebuilt,
		// they are drawn at once.
		if(priceGroups == null) {
			new CategoryTitleTask(this).execute(catalogId);
			new ProductLoadTask(this).execute(productId);
		} else {
			renderPriceGroups();
		}
		
		// Scroll tracking is set up last, once the content views are filled.
		initScrollTracking();
	}
	
	protected void openContact() {
		Intent contacts = new Intent(context, ContactActivity.class);
		startActivity(contacts);
	}
	
	protected void setupOrderButtons(View view) {
		View callBtn = view.findViewById(R.id.callAndOrderImageButton);
		Button orderBtn = (Button) view.findViewById(R.id.orderImageButton);
		TextView caution = (TextView) view.findViewById(R.id.callCautionTextView);
		
		// Devices without telephony hide the call button and its caution text. They show an order
		// button that opens the contact screen instead.
		if(!NetworkChecker.hasTelephony(context)) {
			callBtn.setVisibility(View.GONE);
			caution.setVisibility(View.GONE);
			orderBtn.setVisibility(View.VISIBLE);
			orderBtn.setOnClickListener(new ContactClickListener(this));
		} else {
			callBtn.setOnClickListener(new CallForOrderClickListener(this));
		}
	}

	protected void requestPrices() {
		Uri.Builder builder = new Uri.Builder();
			// Uri.Builder.path escapes characters other than '/', so a full URL kept in pricesUrl
			// comes out escaped. Uri.decode below turns those escapes back before the request is
			// built.
			builder.path(pricesUrl)
			.appendQueryParameter("product_id", String.valueOf(productId));

		String url = builder.build().toString();
		url = Uri.decode(url);

		// The fragment is both the success and the error listener, so the reply lands in
		// onResponse or onErrorResponse.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
		CustomApplication.getRequestQueue().add(request);

	}
	
	protected ArrayList parsePrices(JSONObject pricesObj, JsonCursorMapper mapper){
		// The field map passes name, version_id and product_id through under the same keys. The
		// mapper builds its list from the reply's prices array.
		Map<String, String> pricesMap = new HashMap<String, String>();
		pricesMap.put("name", "name");
		pricesMap.put("version_id", "version_id");
		pricesMap.put("product_id", "product_id");
		
		mapper.setFieldMap(pricesMap);
		return (ArrayList) mapper.toContentValuesList(pricesObj, "prices");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showErrorDialog();
	}
	
	@SuppressLint("InflateParams")
	protected void addPriceRow(ViewGroup parent, String name, String price, StringBuilder sb) {

		// The row is inflated without a parent because it is attached to parent explicitly at the
		// end.
		View price_item = LayoutInflater.from(context).inflate(R.layout.product_price_item, null);
		TextView price_name = (TextView)price_item.findViewById(R.id.priceNameTextView);
		// A null or empty price puts "name: " plus the info-request notice into the name view and
		// leaves the price view unset. sb is a shared scratch buffer and is cleared before use.
		if(TextUtils.isEmpty(price)) {
			sb.delete(0, sb.length());
			sb.append(name).append(": ").append(context.getString(R.string.info_request_required));
			price_name.setText(sb.toString());
		}
		else {
			price_name.setText(name);
			((TextView)price_item.findViewById(R.id.priceTextView)).setText(price);
		}
		parent.addView(price_item);
	}

	protected void hidePreloader() {
		rootView.findViewById(R.id.pricesPreloader).setVisibility(View.GONE);
	}
	
	protected String getPriceString(Map price) {
		// Throws if the map has no price entry.
		return price.get("price").toString();
	}

	protected String formatPrice(Map price) {
		// The raw price is number-formatted by ViewUtils and then placed into the
		// price_with_currency template.
		return String.format(getString(R.string.price_with_currency),ViewUtils.formatNumber(getPriceString(price)));
	}

	@SuppressLint("InflateParams")
	protected void renderPriceGroups() {  
		 
		ViewGroup priceContainer = (ViewGroup) rootView.findViewById(R.id.productPricesLayout);
		StringBuilder sb = new StringBuilder();
		// The group count decides the path: with zero groups, a single group reading the
		// info-request notice replaces all prices.
		int groupsSize = priceGroups.size();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Every group gets a 15dp bottom margin, converted to pixels for this screen.
		lp.setMargins(0, 0, 0, DimensionUtils.dpToPx(context,15f));
		if(groupsSize > 0)
			for(int i = 0; i < groupsSize; i++) {

				Map priceRow = (Map) priceGroups.get(i);

				View price_group = LayoutInflater.from(context).inflate(R.layout.product_price_group, null);
				setTextById(price_group, R.id.priceGroupNameTextView, priceRow.get("name").toString());
				priceContainer.addView(price_group, lp);

				ArrayList subGroups = (ArrayList) priceRow.get(PriceManager.priceGroupsTable);
				// A group without a sub-group list shows only its name.
				if(subGroups == null)
					continue;
				// The first sub-group's price list helps choose the layout, so a sub-group list
				// that is present must hold at least one entry.
				ArrayList mainPrices = (ArrayList) ((Map) subGroups.get(0)).get(PriceManager.pricesTable);
				ViewGroup price_group_content = (ViewGroup)price_group;
				// several sub groups or quantity ranges get titled rows, a single price is shown as the price for one
				if(subGroups.size() > 1 || mainPrices.size() > 1) {
					// Example: one sub-group with three quantity ranges shows a title and then
					// three "from min to max" rows. Two sub-groups with one price each show two
					// rows, labelled with their names.
					for(int j = 0; j < subGroups.size(); j++) {
						Map priceGroup = (Map) subGroups.get(j);
						ArrayList  pricesInGroup = (ArrayList) priceGroup.get(PriceManager.pricesTable);

						if(pricesInGroup.size() > 1) {
							TextView price_sub_group_title = (TextView) LayoutInflater.from(context).inflate(R.layout.price_sub_group_title, null);
							// A blank sub-group name falls back to the priceQuantity label. The
							// title is also indented by 10 extra pixels of left padding.
							price_sub_group_title.setText(priceGroup.get("name").toString().equals("") ? context.getResources().getString(R.string.priceQuantity) : priceGroup.get("name").toString());
							price_sub_group_title.setPadding(price_sub_group_title.getPaddingLeft() + 10, price_sub_group_title.getPaddingTop(), price_sub_group_title.getPaddingRight(), price_sub_group_title.getPaddingBottom());
							price_group_content.addView(price_sub_group_title);

							// sb builds the "from min to max" label, which becomes a String before
							// the call. addPriceRow clearing sb therefore does not change that
							// label.
							for(int priceIndex = 0; priceIndex < pricesInGroup.size(); priceIndex++) {
								Map price = (Map) pricesInGroup.get(priceIndex);
								addPriceRow(price_group_content, 
										sb.delete(0, sb.length())
											.append(context.getResources().getString(R.string.priceFrom))
											.append(" ")
											.append(price.get("min").toString())
											.append(" ")
											.append(context.getResources().getString(R.string.priceTo))
											.append(" ")
											.append(price.get("max").toString()).toString(), 
										formatPrice(price), sb); 
							}

						} else {
							// A sub-group with no prices adds no row.
							if(pricesInGroup.size() > 0) {
								addPriceRow(price_group_content, 
										priceGroup.get("name").toString().equals("") ? context.getResources().getString(R.string.priceQuantity) : priceGroup.get("name").toString(), 
										formatPrice((Map) pricesInGroup.get(0)), sb);
							}
						}
					}
				} else {
					// A single sub-group with at most one price shows that price under the
					// price_for_one label, or nothing when its list is empty.
					if(mainPrices.size() > 0) {
						addPriceRow(price_group_content, 
								context.getResources().getString(R.string.price_for_one), 
								formatPrice((Map) mainPrices.get(0)), sb);
					}
				}
			}
		else {
			View price_group = LayoutInflater.from(context).inflate(R.layout.product_price_group, null);
			setTextById(price_group, R.id.priceGroupNameTextView, context.getString(R.string.info_request_required));
			priceContainer.addView(price_group, lp);
		}
		// The preloader is hidden and the container revealed only after every row has been added.
		hidePreloader();
		priceContainer.setVisibility(View.VISIBLE); 
	}

	@Override
	public void onResponse(JSONObject pricesObject) {
		// Mapping and starting the save task share one try block. A malformed reply, such as one
		// without a prices array, opens the error dialog instead of throwing.
		try {
			JsonCursorMapper mapper = new JsonCursorMapper();
			ArrayList versions = parsePrices(pricesObject, mapper);
			JSONArray pricesArray = pricesObject.getJSONArray("prices");
			// The save task receives both the mapped versions and the raw prices array.
			ProductSaveTask task = new ProductSaveTask(this, pricesArray);
			task.execute(versions);
		} catch(Exception e) {
			e.printStackTrace();
			showErrorDialog();
		}
	}
}
