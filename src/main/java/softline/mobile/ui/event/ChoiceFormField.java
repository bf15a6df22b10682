/*
 * A form field whose text comes from a list choice: it keeps the chosen list position in
 * selectedIndex beside the shown text, stores both in shared preferences, and submits the position
 * when one is set, else the typed text. EventRegistrationFragment sets the position from the job
 * list dialog and passes it back to preselect the row.
 */
package softline.mobile.ui.event;

import android.widget.TextView;

import softline.mobile.util.FieldValidator;

public class ChoiceFormField extends FormField {

    /**
     * -1 means no list row is chosen and the text was typed as free text.
     */
    protected int selectedIndex = -1;

    public ChoiceFormField(TextView editView) {
        super(editView);
    }

    @Override
    public void validateAndShowErrors() {
        validator.validate();
    }

    @Override
    public void setup(TextView titleView, String formFieldName, String labelText,
                      FieldValidator validator) {
        super.setup(titleView, formFieldName, labelText, validator);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public void saveState(String preferenceName, String keyString) {
        super.saveState(preferenceName, keyString);
        // The position goes under its own key, "form_choice_value_pos_" plus the field name,
        // whatever keyString is passed; the text itself goes under keyString in super.saveState.
        savePreference(preferenceName, "form_choice_value_pos_%s", String.valueOf(selectedIndex));
    }

    @Override
    public void restoreState(String preferenceName, String keyString) {
        super.restoreState(preferenceName, keyString);
        try {
            // A key never saved loads as "", which parseInt rejects, so a field with no stored
            // position falls back to -1.
            selectedIndex = Integer.parseInt(loadPreference(preferenceName, "form_choice_value_pos_%s"));
        } catch (Exception ignored) {
            selectedIndex = -1;
        }
    }

    public String getChoiceText() {
        // Position 2 is returned as "2"; with -1 the typed text is returned instead.
        return selectedIndex >= 0 ? String.valueOf(selectedIndex) : editView.getText().toString();
    }

    @Override
    public CharSequence getDisplayText() {
        return getChoiceText();
    }

    @Override
    public void requestFocusOnField() {
        editView.requestFocus();
    }


}
