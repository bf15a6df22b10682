/*
 * Builds the software contact page. Both phone numbers go through ViewUtils.setHtmlText with the
 * device's telephony flag, while the email and site lines are set from HTML string resources.
 */
package softline.mobile.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.util.NetworkChecker;
import softline.mobile.util.ViewUtils;

public class ContactSoftwareFragment extends ContactBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View softFragView = inflater.inflate(R.layout.fragment_contacts_software, container, false);
		
		// Checked once and used for both phone lines.
		boolean isTelephony = NetworkChecker.hasTelephony(getActivity());
		
		TextView contactSoftPhone1TextView = (TextView) softFragView.findViewById(R.id.contactSoftPhone1TextView);
		ViewUtils.setHtmlText(R.string.contact_soft_phone_1, contactSoftPhone1TextView, isTelephony);
		TextView contactSoftPhone2TextView = (TextView) softFragView.findViewById(R.id.contactSoftPhone2TextView);
		ViewUtils.setHtmlText(R.string.contact_soft_phone_2, contactSoftPhone2TextView, isTelephony);
		
		TextView contactSoftEmailTextView = (TextView) softFragView.findViewById(R.id.contactSoftEmailTextView);
		contactSoftEmailTextView.setText(Html.fromHtml(getString(R.string.contact_soft_email)));
		// Only the email line gets a click listener, the onClick this fragment inherits; the site
		// line is text alone.
		contactSoftEmailTextView.setOnClickListener(this);
		TextView contactSoftSiteTextView = (TextView) softFragView.findViewById(R.id.contactSoftSiteTextView);
		contactSoftSiteTextView.setText(Html.fromHtml(getString(R.string.contact_soft_site)));
		
		return softFragView;
	}

}
