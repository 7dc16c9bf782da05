/*
 * Forwards a click on the end-point button to RoutingHelper, which then opens the end-point
 * chooser dialog.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

class EndPointClickListener implements View.OnClickListener {
	final RoutingHelper owner;

	EndPointClickListener(RoutingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showEndPointChooser();
	}
}
