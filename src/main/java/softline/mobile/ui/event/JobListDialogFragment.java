/*
 * A dialog that lists jobs from the jobs_list array with a free-text footer field for any other
 * job. The start row comes from the arguments or saved state; a row tap reports that row and its
 * text, OK with no row reports -1 and the typed text, and cancel, back or OK with a row still
 * chosen calls onSelectionCleared. Focusing the footer field drops the list choice, and rotation
 * keeps the chosen row and typed text.
 */
package softline.mobile.ui.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.util.DimensionUtils;
import softline.mobile.util.ViewUtils;

@SuppressWarnings("unchecked")
public class JobListDialogFragment extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Set in onAttach from the host activity; receives the choice or the clear.
     */
    protected RegionSelectionListener jobSelectionListener;
    protected FilterSelectAdapter jobAdapter;
    protected FormField otherJobField;
    /**
     * Chosen list row, or -1 when none is chosen or the free-text field is in use.
     */
    protected int selectedPosition;

    public JobListDialogFragment() {
        // Required empty public constructor
    }

    /**
     * pos is the job field's list position or -1; otherJobValue is its text, put into the
     * free-text field only when pos is negative.
     */
    public static JobListDialogFragment newInstance(int pos, String otherJobValue) {
        JobListDialogFragment fragment = new JobListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("pos",pos);
        args.putString("value", otherJobValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job_list_dialog, container, false);
        setupViews(view, inflater, savedInstanceState);
        return view;
    }

    /**
     * Back or a tap outside counts as cancel and tells the listener to put back the saved choice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (jobSelectionListener != null){
            jobSelectionListener.onSelectionCleared();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // In portrait the window resizes above the soft keyboard instead of being covered by it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("other_field_value",otherJobField.getValue().toString());
        // A focused free-text field saves -1, so after recreation no row is checked and the typed
        // text is what counts.
        outState.putInt("pos",otherJobField.isFocused()?-1:selectedPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RegionSelectionListener; otherwise attaching fails
            // with a ClassCastException.
            jobSelectionListener = (RegionSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @SuppressLint("InflateParams")
    protected void setupViews(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        Resources res = getResources();
        String[] jobsList = res.getStringArray(R.array.jobs_list);
        Bundle args = getArguments();
        Typeface boldFont = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");

        // Saved state overrides the arguments, so a change made in the dialog survives recreation.
        selectedPosition = savedInstanceState == null ? args.getInt("pos") : savedInstanceState.getInt("pos");
        jobAdapter = new FilterSelectAdapter(getActivity(), R.layout.filter_list_item,
                R.id.filterListItemTextView, jobsList,selectedPosition );
        ListView listView = (ListView) v.findViewById(R.id.jobFieldFilterListView);
        setupButtons(v);
        // The footer is inflated without a parent. Its TextFormField gets a null validator, so its
        // isValid() is always true.
        View footerView = inflater.inflate(R.layout.text_form_widget, null, false);
        TextView editField = (TextView) footerView.findViewById(R.id.formTextFieldEditText);
        editField.setHint(res.getString(R.string.other_job_hint));
        editField.setOnEditorActionListener(this);
        otherJobField = new TextFormField(editField);

        // Focusing the footer field calls onFocusChange here, which clears the list choice.
        otherJobField.setExternalFocusListener(this);
        TextView titleView = (TextView) footerView.findViewById(R.id.formTextFieldTitleTextView);
        titleView.setTextColor(res.getColor(android.R.color.black));
        titleView.setTypeface(boldFont);
        otherJobField.setup(titleView, res.getString(R.string.other_field_name), getString(R.string.other), null);
        int padding = DimensionUtils.dpToPx(getActivity(), 16.0F);
        footerView.setPadding(padding, 0, padding, 0);
        listView.addFooterView(footerView);

        listView.setAdapter(jobAdapter);
        listView.setOnItemClickListener(this);
        String jobFieldValue  = args.getString("value");
        // After recreation the saved text is used as is; on first show the job text is put in only
        // when no row is chosen, and then the field is focused and the list is scrolled to its
        // last item, the footer.
        if (savedInstanceState !=null){
            otherJobField.setValue(savedInstanceState.getString("other_field_value"));
        }else{
            if (selectedPosition < 0 && !TextUtils.isEmpty(jobFieldValue)){
                otherJobField.setValue(jobFieldValue);
                otherJobField.requestFocusOnField();
                listView.setSelection(listView.getCount() - 1);
            }
        }
        // A chosen row is checked and scrolled into view.
        if (selectedPosition >= 0){
            listView.setItemChecked(selectedPosition, true);
            listView.setSelection(selectedPosition);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // With a row still chosen, OK asks the listener to reload the saved choice; with no
            // row it reports the typed text with position -1, even when that text is empty.
            case R.id.jobFieldFilterOkButton:
                if (jobSelectionListener !=null){
                    if (selectedPosition >=0){
                        jobSelectionListener.onSelectionCleared();
                    }else{
                        jobSelectionListener.onRegionSelected(-1,otherJobField.getValue().toString());
                    }
                }
                dismiss();
                break;
            case R.id.jobFieldFilterCancelButton:
                if(jobSelectionListener != null){
                    jobSelectionListener.onSelectionCleared();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (jobSelectionListener != null){
            jobSelectionListener.onRegionSelected(position,((TextView)view).getText().toString());
        }
        dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Moving into the free-text field drops the list choice, both here and in the adapter's
        // highlight.
        if (hasFocus){
            selectedPosition = -1;
            jobAdapter.setSelectedPosition(selectedPosition);
        }
    }

    protected void setupButtons(View view) {
        Button btn = (Button) view.findViewById(R.id.jobFieldFilterCancelButton);
        btn.setOnClickListener(this);
        btn = (Button) view.findViewById(R.id.jobFieldFilterOkButton);
        btn.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Next and Done only hide the keyboard; returning true stops focus from moving on.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboard(textView, getActivity());
            return true;
        }
        return false;
    }
}
