/*
 * Handles the button of a product list's error dialog: it cancels the dialog and then finishes the
 * fragment's activity, so the user leaves the screen.
 */
package softline.mobile.ui.base;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {

    final ProductListFragment owner;

    ErrorDismissListener(ProductListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.getActivity().finish();
    }
}
