/*
 * Shows the thank-you dialog after registration: a title-less dialog whose layout is inflated
 * under the Theme_FragmentCustomTheme style, with two text parts and a cancel button that
 * dismisses it. The second part is rendered from HTML, and its links respond to taps.
 */
package softline.mobile.ui.event;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import softline.mobile.R;

public class ThanksDialogFragment extends DialogFragment implements View.OnClickListener {

    protected String email;

    /**
     * The email goes into the arguments so it survives fragment recreation. onCreateView
     * reads it back.
     */
    public static ThanksDialogFragment newInstance(String email) {
        ThanksDialogFragment fragment = new ThanksDialogFragment();
        Bundle args = new Bundle();
        args.putString("pos", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ContextThemeWrapper makes the layout take its styles from Theme_FragmentCustomTheme
        // rather than from the activity's theme.
        LayoutInflater thanksInflater = (LayoutInflater) new ContextThemeWrapper(getActivity(), R.style.Theme_FragmentCustomTheme).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = thanksInflater.inflate(R.layout.thanks_dialog, container, false);
        // getArguments() is null unless the fragment was made by newInstance, so that factory is
        // required.
        email = getArguments().getString("pos");
        setupViews(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before content is added; DialogFragment attaches the view
        // from onCreateView later, so this is the place.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setupViews(View rootView) {
        Resources res = getResources();
        TextView cancelBtn = (TextView) rootView.findViewById(R.id.thanksFieldFilterCancelButton);
        cancelBtn.setOnClickListener(this);

        TextView part1TextView = (TextView) rootView.findViewById(R.id.thanksTextPart1TextView);
        part1TextView.setText(res.getString(R.string.thanks_for_registration_dialog_part1));

        TextView part2TextView = (TextView) rootView.findViewById(R.id.thanksTextPart2TextView);
        part2TextView.setText(Html.fromHtml(getResources().getString(R.string.thanks_for_registration_dialog_part2)));
        // LinkMovementMethod makes the links in the HTML text open on tap instead of being plain
        // styled text.
        part2TextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
