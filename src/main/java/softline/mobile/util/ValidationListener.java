/*
 * Receives the form field after each FieldValidator.validate run, marked valid or invalid.
 */
package softline.mobile.util;

import softline.mobile.ui.event.FormField;

public interface ValidationListener {

    public void onValidated(FormField field);
    public void onInvalidated(FormField field);
}
