/*
 * Calls the fragment's focusCallback on every focus change, whether focus is gained or lost, but
 * only while searchEdit is focusable in touch mode.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

class AddressFocusChangeListener implements View.OnFocusChangeListener {

	final AddressFragment fragment;

	AddressFocusChangeListener(AddressFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (fragment.searchEdit.isFocusableInTouchMode())
			fragment.focusCallback.onSearchFieldFocused();
	}
}
