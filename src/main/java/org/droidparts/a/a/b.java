package org.droidparts.a.a;

import android.widget.EditText;

/**
 * Told of every text change that a_2 watches, with the edit text and its full current text.
 */
public interface b {

    void a(EditText editText, String text);
}
