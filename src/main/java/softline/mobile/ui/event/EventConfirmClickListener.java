/*
 * Handles the registration button on the event detail screen. Online, it replaces the main event
 * container with the registration form; offline, it shows the fragment's no-connection dialog.
 */
package softline.mobile.ui.event;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import softline.mobile.R;

class EventConfirmClickListener implements View.OnClickListener {

    final EventDetailFragment eventFragment;

    EventConfirmClickListener(EventDetailFragment fragment)
    {
        eventFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (eventFragment.isOnline()) {
            FragmentTransaction ft = eventFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mainEventContainer, EventRegistrationFragment.newInstance(eventFragment.eventId, eventFragment.header, eventFragment.dateInfo));
            // The back-stack entry lets Back return to the event details.
            ft.addToBackStack(null).commit();
        } else {
            eventFragment.showNoInternetWarning();
        }
    }
}
