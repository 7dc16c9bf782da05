/*
 * Dialog button handler whose click does nothing, for buttons that need a listener but no action.
 */
package com.beldario.appid1679.map_module;

import android.content.DialogInterface;

class AddressNoOpDialogListener implements DialogInterface.OnClickListener {

	final AddressFragment fragment;

	AddressNoOpDialogListener(AddressFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
