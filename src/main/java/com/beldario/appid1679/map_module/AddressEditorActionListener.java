/*
 * Hides the soft keyboard when the address field's input method reports the Done action, taking
 * the input service and the focused window token from the fragment's activity.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressEditorActionListener implements TextView.OnEditorActionListener {
	
	final AddressFragment fragment;
	
	AddressEditorActionListener(AddressFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only Done is consumed; any other action returns false, so the editor keeps its default
		// handling of it.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager inputManager = (InputMethodManager)
					fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
				fragment.activity.getCurrentFocus().getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}
}
