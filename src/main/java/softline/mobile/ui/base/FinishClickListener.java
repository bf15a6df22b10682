/*
 * Closes the host activity when the Back button of BaseProductsFragment's no-connection dialog is
 * pressed.
 */
package softline.mobile.ui.base;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final BaseProductsFragment fragment;

    FinishClickListener(BaseProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
