/*
 * Shared tap handler for contact fragments: tapping a text view starts an email to the text it
 * displays.
 */
package softline.mobile.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import softline.mobile.util.ViewUtils;

public class ContactBaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The clicked view must be a TextView, and its text is used as the address.
        ViewUtils.sendEmail(getActivity(), ((TextView)v).getText().toString());
    }
}
