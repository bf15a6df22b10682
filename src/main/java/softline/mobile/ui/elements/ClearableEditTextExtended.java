/*
 * Edit text with a tap-to-clear icon and validation hooks. The right compound-drawable slot holds
 * either clearDrawable or null, and only setClearIconVisible switches it. onTouchEvent counts a
 * touch as hitting the icon only while that slot is filled. The view listens to its own text
 * through TextWatcherAdapter, so edits, focus loss and clearing all go through validate, which
 * does something only once bind has set a validator.
 */
package softline.mobile.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import org.droidparts.adapter.widget.TextWatcherAdapter;

import softline.mobile.util.FieldValidator;

/**
 * Edit text with a clear control at the right, shown only while the field has focus and text.
 * Touching it empties the field. A bound validator is run on every edit made while focused, when
 * the field loses focus and when it is cleared; without a validator these do nothing.
 * Focus is tracked through onFocusChanged, because FormField owns the view's focus listener.
 */
public class ClearableEditTextExtended extends EditText implements TextWatcherAdapter.TextWatcherListener {

    protected Drawable clearDrawable;
    protected FieldValidator validator;

    public ClearableEditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A right drawable from the layout serves as the control; otherwise the platform's one.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables needs bounds set beforehand; here they are the drawable's own size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Starts hidden even when the layout set a right drawable, which is kept in clearDrawable.
        setClearIconVisible(false);
        // The watcher reports to this view itself, through onTextChanged(EditText, String).
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    /**
     * The label becomes the content description; the hint is left to the layout or caller.
     */
    public void bind(String labelText, FieldValidator validator) {
        this.validator = validator;
        setContentDescription(labelText);
    }

    /**
     * Runs the validator, which shows or hides the error and tells its listener.
     */
    public void validate() {
        if (validator != null) {
            validator.validate();
        }
    }

    @Override
    public void onTextChanged(EditText editText, String text) {
        // Focused with "ab" shows the icon, focused and emptied hides it, and unfocused always
        // hides it.
        setClearIconVisible(isFocused() && !TextUtils.isEmpty(text));
        // Only the user's edits are checked; values set while unfocused (restored state) are not.
        if (isFocused()) {
            validate();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // length() is the current text length, so gaining focus on a filled field shows the icon.
        setClearIconVisible(focused && length() > 0);
        if (!focused) {
            validate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the shown control are consumed; lifting the finger there clears the field.
        if (getCompoundDrawables()[2] != null && event.getX() > getWidth() - getTotalPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // setText("") also reaches onTextChanged, which hides the icon.
                setText("");
                validate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        // Compares by reference, so the drawables are reset only when the right slot actually
        // changes.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
