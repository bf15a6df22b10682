/*
 * Sets up PatternFieldValidator with the platform email pattern and swaps its texts. The message
 * the superclass built becomes the empty-field text, and a new invalid-value text is formatted
 * with the field name.
 */
package softline.mobile.util;

import android.util.Patterns;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.ui.event.FormField;

/**
 * An empty field shows the required-field text; any other value must be a whole email address,
 * or the invalid-value text shows.
 */
public class EmailFieldValidator extends PatternFieldValidator {

    public EmailFieldValidator(FormField eventSource, TextView errorView, String fieldName) {
        super(eventSource, errorView, fieldName);

        pattern = Patterns.EMAIL_ADDRESS;
        // PatternFieldValidator shows emptyText for an empty value and message otherwise.
        emptyText = message;
        // This has to follow the copy above, which still needs the superclass's message; fieldName
        // fills the string's placeholder.
        message = String.format(context.getResources().getString(R.string.form_field_invalid_error), fieldName);
    }
}
