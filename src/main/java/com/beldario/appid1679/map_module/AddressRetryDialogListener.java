/*
 * Dialog button handler that runs the fragment's online address search again, whichever button was
 * pressed.
 */
package com.beldario.appid1679.map_module;

import android.content.DialogInterface;

class AddressRetryDialogListener implements DialogInterface.OnClickListener {

	final AddressFragment fragment;

	AddressRetryDialogListener(AddressFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.searchOnline();
	}
}
