/*
 * Closes the owning region filter dialog when its cancel button is clicked, by cancelling the
 * fragment's dialog.
 */
package softline.mobile.ui.base;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final RegionFilterFragment fragment;

    CancelClickListener(RegionFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getDialog().cancel();
    }
}
