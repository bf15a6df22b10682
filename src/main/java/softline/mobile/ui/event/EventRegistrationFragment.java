/*
 * Shows an event registration form of six fields, validates them and posts them to the server.
 * setupForm builds a FormField and validator for each container in formFieldIds; validators call
 * back onValidated or onInvalidated, which save passing values to shared preferences and keep
 * failing view ids in formErrorStates. Values, focus, error ids and an open warning dialog go into
 * the instance state bundle and come back in setupForm and onCreateView. The job field opens
 * JobListDialogFragment, which returns through onRegionSelected or onSelectionCleared; submitting
 * sends every field plus the event id through OAuthManager.
 */
package softline.mobile.ui.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import softline.mobile.AnalyticsEvents;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.base.BaseFragment;
import softline.mobile.ui.elements.ClearableEditTextExtended;
import softline.mobile.util.EmailFieldValidator;
import softline.mobile.util.FieldValidator;
import softline.mobile.util.OAuthManager;
import softline.mobile.util.PhoneFieldValidator;
import softline.mobile.util.RequiredFieldValidator;
import softline.mobile.util.ValidationListener;

@SuppressWarnings("unchecked")
public class EventRegistrationFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, ValidationListener, RegionSelectionListener {

    protected final static String LAST_FOCUS_ID = "field_last_focus";
    protected final static String FORM_CONTROL_ERROR_IDS = "form_error_states";
    protected final static String JOB_DIALOG_IS_SHOWN = "job_dialog_is_shown";
    /**
     * Format for per-field keys in both the bundle and shared preferences; getPreferenceKey fills
     * in the field name, so a field named "email" is stored under "event_reg_form_email".
     */
    protected final static String REG_FORM_PREFS = "event_reg_form_%s";
    protected final static String SAVED_DIALOG = "open_warning_dialog";
    protected final static String SAVED_DIALOG_TYPE = "warning_dialog_type";

    /**
     * Order matters: position i gives the edit view id i+1 and pairs with the i-th entry of the
     * labels and names string arrays, and onRegionSelected takes the entry after the job field as
     * the email field.
     */
    protected final static Integer[] formFieldIds = {
            R.id.nameField,             //0
            R.id.secondNameField,       //1
            R.id.companyNameField,      //2
            R.id.jobPositionNameEditText,//3
            R.id.emailField,            //4
            R.id.phoneField             //5
    };

    protected TextView warningText;
    protected String eventId;
    /**
     * Last email check answer from the server; it picks which warning text is shown, and starts
     * true before any check.
     */
    protected boolean emailValid = true;
    /**
     * FormFields in formFieldIds order, emptied and refilled on each setupForm call.
     */
    protected List formFields = new ArrayList();
    /**
     * Sorted set of view ids of fields now failing validation; being a TreeSet, its first element
     * is the lowest id, which is the earliest failing field in form order.
     */
    protected Set formErrorStates;
    /**
     * Edit view to focus again in onResume, set when its field name matches the one saved in the
     * bundle.
     */
    protected TextView lastFocusedView;
    protected int jobFieldIndex;
    protected int emailFieldIndex;
    /**
     * One dialog serves both warning kinds; showConnectionWarning only swaps its message.
     */
    protected AlertDialog warningDialog;

    /**
     * Set when the job list dialog is shown and cleared when it returns; it is saved in the bundle
     * and read back in onCreateView.
     */
    protected boolean jobDialogShown = false;

    //Чтобы понимать какой (server error or no Internet connection) диалог блокировал форму
    protected boolean warningDialogType = false;

    /**
     * title and dateInfo are shown in the header as given; eventId is sent with the registration.
     */
    public static EventRegistrationFragment newInstance(String eventId, String title, String dateInfo) {
        EventRegistrationFragment fragment = new EventRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("event_id", eventId);
        bundle.putString("title_id", title);
        bundle.putString("time_id", dateInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.eventId = getArguments().getString("event_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_event_registration, container, false);
        // setupForm runs first so the fields exist; a warning dialog that was open at save time is
        // shown again with the same message kind.
        setupForm(view, bundle);
        if (bundle != null) {
            jobDialogShown = bundle.getBoolean(JOB_DIALOG_IS_SHOWN);
            if (bundle.getBoolean(SAVED_DIALOG, false)) {
                warningDialogType = bundle.getBoolean(SAVED_DIALOG_TYPE, false);
                showConnectionWarning(warningDialogType);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FormField field;
        // Each field's text goes into the bundle under its preference key, so recreation restores
        // the typed text rather than the last saved preference.
        for (int i = 0, l = formFields.size(); i < l; i++) {
            field = (FormField) formFields.get(i);
            outState.putString(field.getPreferenceKey(REG_FORM_PREFS), field.getValue().toString());
            if (field.isFocused()) {
                outState.putString(LAST_FOCUS_ID, field.getFieldName());
            }
            // Records the fields currently showing an error.
            if (!field.isValid()) {
                formErrorStates.add(field.getViewId());
            }
        }

        // The cast gives the bundle a Serializable; setupForm fills formErrorStates with a
        // TreeSet.
        outState.putSerializable(FORM_CONTROL_ERROR_IDS, (TreeSet) formErrorStates);
        outState.putBoolean(JOB_DIALOG_IS_SHOWN, jobDialogShown);

        // Only an open dialog is recorded, together with its kind, so onCreateView can rebuild it.
        if (warningDialog != null && warningDialog.isShowing()) {
            outState.putBoolean(SAVED_DIALOG, true);
            outState.putBoolean(SAVED_DIALOG_TYPE, warningDialogType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastFocusedView != null) {
            focusView(lastFocusedView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the old activity; dropping it makes the next showConnectionWarning
        // build one on the current activity.
        if (warningDialog != null) {
            if (warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
            warningDialog = null;
        }
    }

    protected void buildWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // With a null listener the button just closes the dialog.
        builder.setNeutralButton(R.string.try_later, null);
        warningDialog = builder.create();
    }

    protected void showConnectionWarning(boolean serverError) {
        // Remembered so onSaveInstanceState can store which message was showing: true for server
        // error, false for no connection.
        warningDialogType = serverError;
        if (!serverError) {
            if (warningDialog == null) {
                buildWarningDialog(getString(R.string.no_internet_warning_message_for_registration));
            } else {
                warningDialog.setMessage(getString(R.string.no_internet_warning_message_for_registration));
            }
        } else {
            if (warningDialog == null) {
                buildWarningDialog(getString(R.string.server_error_message));
            } else {
                warningDialog.setMessage(getString(R.string.server_error_message));
            }
        }
        warningDialog.show();
    }

    protected void setupHeader(View view) {
        // Header text comes from the arguments set in newInstance; the date string is rendered as
        // HTML.
        setTextById(view, R.id.eventDetailTitleNameTextView, getArguments().getString("title_id"));
        setHtmlTextViewText(view, R.id.eventDateStartTextView, getArguments().getString("time_id"));
    }

    protected void setupForm(View view, Bundle savedInstanceState) {

        View formFieldContainer;
        FormField formField;
        // A view made again for this instance (back from the back stack) gets its own fields and
        // warning text; those of the old view are dropped.
        formFields.clear();
        warningText = null;

        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        setupHeader(view);

        TextView btnSubmitFormData = (TextView) view.findViewById(R.id.submitEventRegFormButton);
        btnSubmitFormData.setOnClickListener(this);
        btnSubmitFormData.setTypeface(regularFont);

        String[] titles = getResources().getStringArray(R.array.event_registration_form_fields_labels);
        String[] entryNames = getResources().getStringArray(R.array.event_registration_form_fields_names);

        // Stays empty when there is no bundle, and may become null if the bundle has no saved
        // focus, which line-by-line matching below allows for.
        String focusedFieldName = "";
        if (savedInstanceState != null) {
            focusedFieldName = savedInstanceState.getString(LAST_FOCUS_ID);
        }

        // A fresh form starts with no error ids; after recreation the saved ids return, and each
        // restored field in the set is validated again so its message shows.
        formErrorStates = savedInstanceState != null ?
                (TreeSet) savedInstanceState.getSerializable(FORM_CONTROL_ERROR_IDS) :
                new TreeSet();

        TextView editField;
        //Отображаем предупреждение для пользователей старых версий
        updateWarningText(emailValid, view);
        for (int i = 0; i < formFieldIds.length; i++) {
            //Заполняем данными об полях по id - настраиваем:
            // 1) управление элементами - панель с полями ввода:
            // TextView(editField) - может быть как обычным полем так и ChoiceBox
            // 2) текстовые надписи для каждого поля - TextView(titleView)
            // 3) текст с предупреждением ошибки ввода - TextView(errorView)
            // При каждом вызове setup ищем id - формы и настраиваем
            formFieldContainer = view.findViewById(formFieldIds[i]);
            editField = (TextView) formFieldContainer.findViewById(R.id.formTextFieldEditText);
            //присвоение id по порядку полей
            editField.setId(i + 1);
            formField = createFormField(editField);
            //Восстанавливаем/получаем состояние элементов
            ((TextView) formFieldContainer.findViewById(R.id.formTextFieldErrorTextView)).setTypeface(regularFont);
            // The validator needs the field before setup, and setup then hands the field that
            // validator, so this order must stay.
            FieldValidator validator = createFieldValidator(formFieldIds[i], formField,
                    (TextView) formFieldContainer.findViewById(R.id.formTextFieldErrorTextView),
                    titles[i]);
            ((TextView) formFieldContainer.findViewById(R.id.formTextFieldTitleTextView)).setTypeface(boldFont);
            formField.setup((TextView) formFieldContainer.findViewById(R.id.formTextFieldTitleTextView),
                    entryNames[i],
                    titles[i], validator);
            editField.setTypeface(regularFont);
            //В случае процесса изменения конфигурации, вновь соединяем view с id который фокусировался
            //Был ли последним фокусировал элемент? Если да, сохраняем его id (для последующего восстановления)
            if (focusedFieldName != null && focusedFieldName.equals(formField.getFieldName())) {
                lastFocusedView = editField;
            }
            editField.setOnEditorActionListener(this);
            editField.setTypeface(regularFont);
            formFields.add(formField);

            //Восстанавливаем данные в случае изменения конфигурации
            //Восстанавливаем данные в полях из Shared Prefernecs по ключу
            //При ориентации экрана необходимо восстанавливать c savedInstanceState
            restoreFieldState(formField, savedInstanceState, formErrorStates);

            //Запоминаем индексы полей должности и email
            if (formFieldIds[i] == R.id.jobPositionNameEditText) {
                jobFieldIndex = i;
            }
            if (formFieldIds[i] == R.id.emailField) {
                emailFieldIndex = i;
                // Only on a fresh start with a stored email is it checked against the server;
                // after recreation no check is sent.
                if (!formField.isEmpty() && savedInstanceState == null) {
                    checkEmail(formField);
                }
            }
        }
    }

    /**
     * Shared preferences hold the last validated values across visits, while the bundle holds the
     * text as typed at save time. A field whose id is in formErrorStates is validated again so its
     * error shows.
     */
    protected void restoreFieldState(FormField formField, Bundle savedInstanceState, Set formErrorStates) {
        if (savedInstanceState == null) {
            //Восстанавливаем данные в полях из preferenceKey
            formField.restoreState(EventDetailActivity.class.getName(), REG_FORM_PREFS);
        } else {
            //Восстанавливаем данные в полях из Bundle
            formField.setValue(savedInstanceState.getString(formField.getPreferenceKey(REG_FORM_PREFS)));
        }

        if (formErrorStates != null && formErrorStates.size() > 0) {
            if (formErrorStates.contains(formField.getViewId())) {
                formField.validateAndShowErrors();
            }
        }
    }

    /**
     * The validator is chosen by the layout id passed in formFieldId. The fragment listens to
     * every validator, which keeps formErrorStates in step.
     */
    protected FieldValidator createFieldValidator(int formFieldId, FormField formField,
                                                  TextView errorView, String title) {
        FieldValidator validator;
        switch (formFieldId) {
            case R.id.emailField:
                validator = new EmailFieldValidator(formField, errorView, title);
                break;
            case R.id.phoneField:
                validator = new PhoneFieldValidator(formField, errorView, title);
                break;
            default:
                validator = new RequiredFieldValidator(formField, errorView, title);
                break;
        }
        validator.setChangeListener(this);
        return validator;
    }

    protected FormField createFormField(View editView) {
        // TextFormField casts its view to ClearableEditTextExtended, so only that type goes there;
        // a ChoiceFormField also forwards its focus events to this fragment, whose onFocusChange
        // opens the job list.
        if (editView instanceof ClearableEditTextExtended) {
            return new TextFormField((ClearableEditTextExtended) editView);
        } else {
            ChoiceFormField formField = new ChoiceFormField((TextView) editView);
            formField.setExternalFocusListener(this);
            return formField;
        }
    }

    protected void ensureWarningText(View view) {
        // Found once and cached; the link movement method lets links in the HTML text be tapped.
        if (warningText == null && view != null) {
            warningText = (TextView) view.findViewById(R.id.registerWarningText);
            warningText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * True selects the register_warning_for_old text and false the register_warning_for_new text,
     * both parsed as HTML.
     */
    protected void updateWarningText(boolean valid, View view) {

        ensureWarningText(view);
        if (warningText != null) {
            warningText.setText(
                    Html.fromHtml(valid ?
                            getResources().getString(R.string.register_warning_for_old) :
                            getResources().getString(R.string.register_warning_for_new)
                    )
            );
        }
    }

    protected void refreshWarning(boolean valid) {
        // getView is null once the view is gone, e.g. when an email check answers after the form
        // was left; then nothing is updated.
        View view = getView();
        if (view != null) {
            updateWarningText(valid, view);
        }
    }

    protected void checkEmail(FormField formField) {
        // The email goes in as a path segment, which Uri.Builder encodes, and Uri.decode turns the
        // whole URL back into plain text before the request. Offline, no check is sent and
        // emailValid keeps its last value.
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.path(getResources().getString(R.string.url_check_email));
        urlBuilder.appendPath(formField.getValue().toString());
        if (isOnline()) {
            OAuthManager syncManager = CustomApplication.getSyncManager();
            syncManager.request(Uri.decode(urlBuilder.build().toString()),
                    new EmailCheckListener(this),
                    new EmailCheckErrorListener(this, syncManager));
        }
    }

    /**
     * Each passing field is saved to shared preferences at once and leaves the error set; a
     * passing email field also triggers a server check.
     */
    @Override
    public void onValidated(FormField formField) {
        //Проверяем email на сервере
        if (formField.getFieldName().equals("email")) {
            checkEmail(formField);
        }
        formField.saveState(EventDetailActivity.class.getName(), REG_FORM_PREFS);
        formErrorStates.remove(formField.getViewId());
    }

    /**
     * Failing fields enter the error set here as well as in onClick, so it stays current while the
     * user types.
     */
    @Override
    public void onInvalidated(FormField formField) {
        formErrorStates.add(formField.getViewId());
    }

    public void focusView(View view) {
        view.requestFocus();
        view.requestFocusFromTouch();
        view.setSelected(true);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.submitEventRegFormButton:
                /**
                 * Добавление аналитики
                 * нажатие на кнопку "Записаться"
                 *
                 * */
                AnalyticsEvents.sendRegistrationPressed((CustomApplication) getActivity().getApplication());
                // Every field is validated, not only up to the first error, so all messages show;
                // focus goes to the first failing field in form order.
                FormField field;
                FormField firstErrorField = null;
                for (int i = 0, l = formFields.size(); i < l; i++) {
                    field = (FormField) formFields.get(i);
                    field.validateAndShowErrors();
                    boolean isValid = field.isValid();
                    if (!isValid && firstErrorField == null) {
                        field.requestFocusOnField();
                        firstErrorField = field;
                    }
                    if (!isValid) {
                        formErrorStates.add(field.getViewId());
                    } else {
                        formErrorStates.remove(field.getViewId());
                    }
                }
                // Offline, the no-connection dialog shows even when fields have errors; online,
                // the form is sent only when no id is left in formErrorStates.
                if (!isOnline()) {
                    showConnectionWarning(false);
                } else {
                    if (formErrorStates.size() == 0) {
                        submitRegistration();
                    }
                }
                break;
            default:
                // Any other view clicked with this listener opens the job list dialog.
                showJobListDialog();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Next jumps to the first failing field rather than the next one: errors on ids 3 and 5
        // focus id 3, the company field. Returning true consumes the action; with no errors the
        // default Next handling runs.
        if (actionId == EditorInfo.IME_ACTION_NEXT && formErrorStates.size() > 0) {
            Iterator it = formErrorStates.iterator();
            Integer firstErrorId = (Integer) it.next();
            View thisView = getView();
            if (thisView != null) {
                thisView = thisView.findViewById(firstErrorId);
                focusView(thisView);
            }
            return true;
        }
        return false;
    }

    /**
     * Only a ChoiceFormField forwards focus here, so this opens the job list when the job field
     * gains focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showJobListDialog();
        }
    }

    protected void showJobListDialog() {
        ChoiceFormField jobField = (ChoiceFormField) formFields.get(jobFieldIndex);
        // The saved list position and current text are passed so the dialog can check a row or
        // refill its free-text field.
        showDialog("job_list_dialog", JobListDialogFragment.newInstance(jobField.getSelectedIndex(), jobField.getValue().toString()));
        jobDialogShown = true;
    }

    /**
     * index is the list row, or -1 for typed text; the field is validated and saved at once, then
     * focus moves to the email field, which follows the job field in formFieldIds.
     */
    @Override
    public void onRegionSelected(int index, String displayText) {
        ChoiceFormField jobField = (ChoiceFormField) formFields.get(jobFieldIndex);
        jobField.setValue(displayText);
        jobField.setSelectedIndex(index);
        jobField.validateAndShowErrors();
        jobField.saveState(EventDetailActivity.class.getName(), REG_FORM_PREFS);
        FormField emailField = (FormField) formFields.get(jobFieldIndex + 1);
        emailField.requestFocusOnField();
        jobDialogShown = false;
    }

    @Override
    public void onSelectionCleared() {
        ChoiceFormField jobField = (ChoiceFormField) formFields.get(jobFieldIndex);
        // Cancel puts back the last saved text and position, dropping any change made in the
        // dialog.
        jobField.restoreState(EventDetailActivity.class.getName(), REG_FORM_PREFS);

        FormField emailField = (FormField) formFields.get(jobFieldIndex + 1);
        emailField.requestFocusOnField();

        jobDialogShown = false;
    }

    protected void submitRegistration() {
        // Nothing is sent offline and no progress dialog appears.
        if (isOnline()) {
            //Собираем введеную пользователем информацию и добавляем в HashMap для последующей передачи
            Map jsonParams = new HashMap();
            FormField formField;
            for (int i = 0, l = formFields.size(); i < l; i++) {
                formField = (FormField) formFields.get(i);
                // Keys are the field names from the names string array; values come from
                // getDisplayText, so the job field sends its list position when one is chosen.
                jsonParams.put(formField.getFieldName(), formField.getDisplayText().toString());
            }
            //Добавляем идентификатор события
            jsonParams.put("event_id", eventId);
            //Заводим диалоговое окно для отображения статусбара при отправке пользователем формы на сервер
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            //Отправляем данные формы на сервер через OAuthManager
            OAuthManager syncManager = CustomApplication.getSyncManager();
            // Both listeners get the progress dialog and dismiss it when the answer or error
            // arrives.
            Response.Listener<JSONObject> responseListener = new RegistrationSuccessListener(this, progressDialog);
            Response.ErrorListener errorListener = new RegistrationErrorListener(this, progressDialog, syncManager);
            String url = getResources().getString(R.string.url_event_registration_send);
            syncManager.request(url, jsonParams, responseListener, errorListener);
        }
    }
}
