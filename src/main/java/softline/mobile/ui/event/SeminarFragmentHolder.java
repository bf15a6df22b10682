/*
 * Keeps the attached seminar and webinar list fragments so SeminarsActivity can pass filters to
 * them.
 */
package softline.mobile.ui.event;

import android.support.v4.app.Fragment;

public class SeminarFragmentHolder {
    final SeminarsActivity activity;

    public Fragment vendorFragment;
    public Fragment webinarFragment;

    protected SeminarFragmentHolder(SeminarsActivity seminarsActivity) {
        activity = seminarsActivity;
    }
}
