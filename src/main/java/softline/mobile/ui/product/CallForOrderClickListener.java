/*
 * Handles taps on a product's call-to-order button: it records an analytics event, then dials the
 * number from string resources, opening the contact screen when no app can handle the call.
 */
package softline.mobile.ui.product;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import softline.mobile.AnalyticsEvents;
import softline.mobile.CustomApplication;
import softline.mobile.R;

class CallForOrderClickListener implements View.OnClickListener {

	final ProductDetailFragment fragment;

	CallForOrderClickListener(ProductDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		try {
			// The event is sent before the intent, so it is recorded even when the call falls back
			// to the contact screen.
			AnalyticsEvents.sendProductCall((CustomApplication) fragment.getActivity().getApplication());

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(fragment.context.getResources().getString(R.string.call_for_order_number)));
			fragment.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			// No app can place the call, fall back to the contact screen
			fragment.openContact();
		}
	}
}
