/*
 * TextWatcher that sends each text change of one EditText to a listener along with that EditText,
 * so one listener can serve several fields. Only onTextChanged reports; the other two hooks do
 * nothing.
 */
package com.dorlalia.app.ui.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextChangeWatcher implements TextWatcher {

    private final EditText editText;

    private final OnInputChangedListener listener;

    public TextChangeWatcher(EditText editText, OnInputChangedListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    public interface OnInputChangedListener {
        void onInputChanged(EditText editText, String input);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener gets the whole current text, not just the changed range.
        listener.onInputChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
