/*
 * Closes the hosting activity when the exit button of the splash error dialog is pressed.
 */
package softline.main;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final SplashFragment fragment;

    ExitClickListener(SplashFragment splashFragment) {
        fragment = splashFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.getActivity().finish();
    }
}
