/*
 * Bridges an EditText's TextWatcher callbacks to a two-argument listener stored with that
 * EditText. The change offsets are dropped, so the listener sees only the resulting text.
 */
package org.droidparts.adapter.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Forwards every text change to the listener, with the edit text and its full current text. The
 * other two callbacks do nothing.
 */
public class TextWatcherAdapter implements TextWatcher {

    /**
     * Told of every text change that a TextWatcherAdapter watches, with the edit text and its full
     * current text.
     */
    public interface TextWatcherListener {

        void onTextChanged(EditText editText, String text);
    }

    private final EditText editText;
    private final TextWatcherListener listener;

    /**
     * The EditText given here is what the listener receives, whichever view the watcher is added
     * to.
     */
    public TextWatcherAdapter(EditText editText, TextWatcherListener listener) {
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
        // Builds a String of the whole current text on every change; start, before and count are
        // ignored.
        listener.onTextChanged(editText, s.toString());
    }

}
