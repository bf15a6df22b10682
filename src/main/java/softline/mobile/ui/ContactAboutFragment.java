/*
 * Builds the About tab of the contacts screen from HTML string resources: a text that starts an
 * email on tap, a text with the current year filled in, and license text whose links can be
 * tapped.
 */
package softline.mobile.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import softline.mobile.R;
import softline.mobile.util.ViewUtils;

public class ContactAboutFragment extends ContactBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_contacts_about, container, false);
        TextView contentView = (TextView)rootView.findViewById(R.id.contactAppContent1TextView);
        contentView.setText(Html.fromHtml(getString(R.string.contact_app_content_text1)));
        // Taps go to this class's onClick, which mails a fixed address resource rather than the
        // displayed text.
        contentView.setOnClickListener(this);

        contentView = (TextView)rootView.findViewById(R.id.contactAppContent2TextView);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The year is passed as a decimal string to fill the resource's format placeholder.
        contentView.setText(Html.fromHtml(String.format(getString(R.string.contact_app_content_text2), String.valueOf(year))));

        TextView licenseAgreement = (TextView)rootView.findViewById(R.id.contactLicenseAgreementTextView);
        licenseAgreement.setText(Html.fromHtml(getString(R.string.license_agreement)));
        // Without LinkMovementMethod the anchors rendered by Html.fromHtml would show but not
        // respond to taps.
        licenseAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Replaces the base handler, since the displayed text here is not an address.
        ViewUtils.sendEmail(getActivity(), getString(R.string.contact_app_email_plain));
    }
}
