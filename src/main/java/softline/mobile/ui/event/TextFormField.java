/*
 * A form field over a ClearableEditTextExtended, which validates itself once setup binds it to the
 * label and validator, so the TextView given to the constructor must be of that type.
 */
package softline.mobile.ui.event;

import android.widget.TextView;

import softline.mobile.ui.elements.ClearableEditTextExtended;
import softline.mobile.util.FieldValidator;

public class TextFormField extends FormField {

	
	public TextFormField(TextView editView) {
		super(editView);
	}

	@Override
	public void validateAndShowErrors() {
		((ClearableEditTextExtended)editView).validate();
	}

	@Override
	public void setup(TextView titleView, String formFieldName, String labelText, FieldValidator validator) {
		super.setup(titleView, formFieldName, labelText, validator);
		((ClearableEditTextExtended)editView).bind(labelText, validator);
	}
}
