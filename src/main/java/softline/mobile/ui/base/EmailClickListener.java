/*
 * Opens an email to the seminars address from string resources when the email link in
 * EventListFragment's empty state is tapped.
 */
package softline.mobile.ui.base;

import android.view.View;

import softline.mobile.R;
import softline.mobile.util.ViewUtils;

class EmailClickListener implements View.OnClickListener {
    final EventListFragment fragment;

    EmailClickListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ViewUtils.sendEmail(fragment.getActivity(), fragment.getString(R.string.seminars_email_plain));
    }
}
