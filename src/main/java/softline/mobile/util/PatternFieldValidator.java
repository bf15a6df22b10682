/*
 * Checks that a required field's value matches a regular expression, after
 * RequiredFieldValidator's emptiness check. isValid also sets the error text: emptyText when the
 * value is empty, otherwise message. Subclasses must assign pattern and emptyText.
 */
package softline.mobile.util;

import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import softline.mobile.ui.event.FormField;

public abstract class PatternFieldValidator extends RequiredFieldValidator {

    protected Pattern pattern;
    protected Matcher matcher;
    protected String emptyText;

    public PatternFieldValidator(FormField eventSource, TextView errorView, String fieldName) {
        super(eventSource, errorView, fieldName);
    }

    @Override
    public boolean isValid() {

        boolean isValid = false;

        if(!super.isValid()) {
            errorView.setText(emptyText);
        } else {

            matcher = pattern.matcher(eventSource.getValue());
            errorView.setText(message);
            isValid = matcher.matches();
        }

        return isValid;
    }
}
