/*
 * Sets up PatternFieldValidator with PHONE_PATTERN in the same way as EmailFieldValidator. The
 * superclass's message moves to emptyText, and message becomes the invalid-value text formatted
 * with the field name.
 */
package softline.mobile.util;

import android.widget.TextView;

import java.util.regex.Pattern;

import softline.mobile.R;
import softline.mobile.ui.event.FormField;

/**
 * An empty field shows the required-field text; any other value must be a phone number, or the
 * invalid-value text shows.
 */
public class PhoneFieldValidator extends PatternFieldValidator {

    /**
     * An optional leading "+", then 6 to 20 digits, spaces, dashes and parentheses, of which at
     * least 6 are digits: "+7 (495) 232-00-23" passes, "12-34" does not.
     */
    protected static final Pattern PHONE_PATTERN = Pattern.compile("\\+?(?=(?:[^0-9]*[0-9]){6})[0-9 ()\\-]{6,20}");

    public PhoneFieldValidator(FormField eventSource, TextView errorView, String fieldName) {
        super(eventSource, errorView, fieldName);

        // One compiled pattern is shared by every instance; a Pattern holds no match state, so
        // sharing it is allowed.
        pattern = PHONE_PATTERN;
        // PatternFieldValidator shows emptyText for an empty value and message otherwise.
        emptyText = message;
        // Must come after emptyText has taken the old message, or both texts would be the
        // invalid-value one.
        message = String.format(context.getResources().getString(R.string.form_field_invalid_error), fieldName);
    }
}
