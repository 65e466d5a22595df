/*
 * A TextWatcher bound to one EditText that trims overflow after every edit and, when enabled,
 * passes the focus to the field below once the field is exactly full.
 */
package com.obdalor.classy_move.service;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps a field to maxLength characters; with next, a full field moves the focus on.
 */
public class CustomTextWatcher implements TextWatcher {

	private final EditText editText;
	private final int maxLength;
	private final boolean next;

	public CustomTextWatcher(EditText editText, int maxLength, boolean next) {
		this.editText = editText;
		this.maxLength = maxLength;
		this.next = next;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Pasting 6 characters into a field with maxLength 4 keeps the first 4; the delete fires
		// afterTextChanged again, which then finds the length in bounds.
		if (s.length() > maxLength) {
			s.delete(maxLength, s.length());
		}
		if (next && s.length() == maxLength) {
			View nextField = editText.focusSearch(View.FOCUS_DOWN);
			if (nextField != null) {
				nextField.requestFocus();
			}
		}
	}
}
