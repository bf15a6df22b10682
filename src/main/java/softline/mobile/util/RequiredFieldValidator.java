/*
 * Treats a field as valid when its value is neither null nor empty; check() does nothing.
 */
package softline.mobile.util;

import android.text.TextUtils;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.ui.event.FormField;

public class RequiredFieldValidator extends FieldValidator {

    public RequiredFieldValidator(FormField eventSource, TextView errorView, String fieldName) {
        super(eventSource, errorView);

        // This runs after FieldValidator's constructor has already hidden the error and run
        // check(); the format inserts fieldName into the empty-field message.
        message = String.format(context.getResources().getString(R.string.form_field_empty_error), fieldName);
        errorView.setText(message);
    }

    @Override
    public void check() {

    }

    @Override
    public boolean isValid() {

        return !TextUtils.isEmpty(eventSource.getValue());
    }
}
