/*
 * Copies each edit of the address field into the fragment's query. Once the text is longer than
 * three characters, each change starts a search, offline or online depending on the offline
 * toggle.
 */
package com.beldario.appid1679.map_module;

import android.text.Editable;
import android.text.TextWatcher;

class AddressTextWatcher implements TextWatcher {

	final AddressFragment fragment;

	AddressTextWatcher(AddressFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	        	
		fragment.query= s.toString();
		// The query is logged only when its length is exactly six, so a typed query is logged as
		// it reaches six characters rather than on every keystroke.
		if (fragment.query.length() == 6) {
			fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
					"search",    // Event category
					"address search by name",    // Event action
					fragment.query, // Event label
					null)            // Event value
					.build());
		}
		if (fragment.query.length() > 3)
			if (fragment.offlineButton.isChecked()) fragment.searchOffline();
			else fragment.searchOnline();					        	
	}	        	
}
