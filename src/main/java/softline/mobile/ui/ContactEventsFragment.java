/*
 * Builds the Events tab of the contacts screen: a phone text rendered according to telephony
 * support, an email text that starts an email on tap, and a site text.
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

public class ContactEventsFragment extends ContactBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_contacts_events, container, false);
        // Devices without telephony get a phone text rendered with canCall false by setHtmlText.
        boolean canCall = NetworkChecker.hasTelephony(getActivity());
        TextView phoneTextView = (TextView)rootView.findViewById(R.id.contactEventsPhoneTextView);
        ViewUtils.setHtmlText(R.string.contact_events_phone, phoneTextView, canCall);

        TextView emailTextView = (TextView)rootView.findViewById(R.id.contactEventsEmailTextView);
        emailTextView.setText(Html.fromHtml(getString(R.string.contact_events_email)));
        // The base onClick mails the displayed text, so the email string must render as a bare
        // address.
        emailTextView.setOnClickListener(this);

        TextView siteTextView = (TextView)rootView.findViewById(R.id.contactEventsSiteTextView);
        siteTextView.setText(Html.fromHtml(getString(R.string.contact_events_site)));

        return rootView;
    }
}
