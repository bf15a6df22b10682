/*
 * Wraps one form edit view with its title, validator and name: it colors the title by focus, reads
 * and writes the text, and keeps it in shared preferences under the name-based key from
 * getPreferenceKey. Subclasses supply validation. setup must run before the name-based keys or the
 * validator are used; until then isValid returns true.
 */
package softline.mobile.ui.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import softline.mobile.R;
import softline.mobile.util.FieldValidator;

public abstract class FormField implements View.OnFocusChangeListener {

    protected TextView editView;
    protected TextView titleView;
    protected FieldValidator validator;
    protected String formFieldName;
    protected View.OnFocusChangeListener externalFocusListener;


    public FormField(TextView editView) {
        this.editView = editView;
        // The field takes over the view's focus listener; other code must chain through
        // setExternalFocusListener, since setting a listener on the view directly would replace
        // this one.
        this.editView.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The title color changes first, then the external listener, if any, gets the same event.
        updateFocusColor(hasFocus);
        if (externalFocusListener != null) {
            externalFocusListener.onFocusChange(view, hasFocus);
        }
    }

    public void updateFocusColor(boolean hasFocus) {
        if (titleView != null) {
            if (hasFocus) {
                titleView.setTextColor(titleView.getResources().getColor(R.color.common_blue));
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.dark_gray_title_text));
            }
        }
    }

    public CharSequence getValue() {
        return editView.getText();
    }

    public CharSequence getDisplayText() {
        return editView.getText();
    }

    public boolean isFocused() {
        return editView.isFocused();
    }

    public int getViewId() {
        return editView.getId();
    }

    public void requestFocusOnField() {
        editView.requestFocus();
        editView.requestFocusFromTouch();
        editView.setSelected(true);
    }

    public String getFieldName() {
        return formFieldName;
    }

    public String getPreferenceKey(String formatString) {
        // Format "event_reg_form_%s" with name "email" gives "event_reg_form_email"; before setup
        // the name is null and String.format puts in "null".
        return String.format(formatString, formFieldName);
    }

    public void setup(TextView titleView, String fieldName, String title, FieldValidator validator) {
        formFieldName = fieldName;
        this.validator = validator;
        this.titleView = titleView;

        //Переводим в верхний регистр
        Locale currentLocale = Locale.getDefault();
        // The title is shown upper-cased in the device's default locale.
        this.titleView.setText(title.toUpperCase(currentLocale));
    }

    protected void savePreference(String preferenceName, String keyString, String valueString) {
        SharedPreferences prefs = editView.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(getPreferenceKey(keyString), valueString);
        // commit writes the change before returning, so a restore right after sees it.
        prefsEditor.commit();
    }

    public void saveState(String preferenceName, String keyString) {
        savePreference(preferenceName, keyString, getValue().toString());
    }

    public void restoreState(String preferenceName, String keyString) {
        setValue(loadPreference(preferenceName, keyString));
    }

    protected String loadPreference(String preferenceName, String keyString) {
        SharedPreferences prefs = editView.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A key never saved gives "", so restoring such a field empties it.
        return prefs.getString(getPreferenceKey(keyString), "");
    }

    /**
     * True when the validator's error text is hidden; always true without a validator.
     */
    public boolean isValid() {
        return validator != null ? !validator.isErrorVisible() : true;
    }

    public void setValue(CharSequence value) {
        editView.setText(value);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(editView.getText());
    }

    abstract public void validateAndShowErrors();

    public void setExternalFocusListener(View.OnFocusChangeListener focusListener) {
        externalFocusListener = focusListener;
    }

}
