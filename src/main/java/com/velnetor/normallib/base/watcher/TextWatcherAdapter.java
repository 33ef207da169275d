/*
 * Every method is empty, so a subclass overrides only the calls it uses and needs no super call.
 */
package com.velnetor.normallib.base.watcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing; override the calls wanted.
 */
public class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int before) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
