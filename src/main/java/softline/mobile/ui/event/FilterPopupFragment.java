/*
 * Shows the filter as a dialog without a title; the hosting SeminarsActivity fills the dialog's
 * view and wires its buttons. Cancelling the dialog applies the chosen filters.
 */
package softline.mobile.ui.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import softline.mobile.R;

public class FilterPopupFragment extends DialogFragment {
    public FilterPopupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.popup_window_seminars_filter, container, false);
        // Because of this cast, the dialog can only be shown from SeminarsActivity.
        SeminarsActivity activity = (SeminarsActivity) getActivity();
        // preparePopupView fills the view for the current tab, and bindFilterButtons sends the
        // view's clicks to the activity's onClick.
        activity.preparePopupView(vw);
        activity.bindFilterButtons(vw);
        return vw;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog shows its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closing the dialog with back or an outside touch applies the filters, just as the cancel
        // button does.
        super.onCancel(dialog);
        ((SeminarsActivity)getActivity()).applyFilters();
    }
}
