package org.droidparts.a.a;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Forwards every text change to the listener, with the edit text and its full current text. The
 * other two callbacks do nothing.
 */
public class a_2 implements TextWatcher {

    private final EditText editText;
    private final b listener;

    public a_2(EditText editText, b listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.a(editText, s.toString());
    }

}
