/*
 * OK-button listener for the "start point required" alert; its onClick does nothing, so a tap only
 * closes the alert.
 */
package com.beldario.appid1679.map_module;

import android.content.DialogInterface;

class RouteFromMissingDialogListener implements DialogInterface.OnClickListener{
	final RoutingHelper owner;
	RouteFromMissingDialogListener(RoutingHelper owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
	}	
}
