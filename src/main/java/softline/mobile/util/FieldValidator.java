/*
 * Base for form field validators that holds the field, the TextView showing its error and an
 * optional ValidationListener. validate() asks the subclass's isValid(), tells the listener the
 * outcome, and then shows or hides the error view.
 */
package softline.mobile.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import softline.mobile.ui.event.FormField;

public abstract class FieldValidator {

    protected FormField eventSource;
    protected TextView errorView;
    protected Context context;
    protected String message;
    protected ValidationListener changeListener;

    public FieldValidator(FormField eventSource, TextView errorView) {

        this.eventSource = eventSource;
        this.errorView = errorView;
        // errorView must be non-null, because the context and every visibility change come from
        // it.
        context = this.errorView.getContext();
        setErrorVisible(false);
        // This runs before any subclass constructor body, so overrides of check() see their own
        // subclass fields still unset.
        check();
    }

    public abstract void check();
    public abstract boolean isValid();

    public void setErrorVisible(boolean visible) {

        if(visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    public void validate() {

        boolean isValid = isValid();

        if(changeListener != null) {

            if(isValid) {
                changeListener.onValidated(eventSource);
            } else {
                changeListener.onInvalidated(eventSource);
            }
        }

        setErrorVisible(!isValid);
    }

    public void setChangeListener(ValidationListener listener) {

        changeListener = listener;
    }

    public boolean isErrorVisible() {

        return errorView.getVisibility() == View.VISIBLE;
    }
}
