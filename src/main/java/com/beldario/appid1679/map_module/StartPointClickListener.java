/*
 * Forwards a click on the start-point button to RoutingHelper, which then opens the start-point
 * chooser dialog.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

class StartPointClickListener implements View.OnClickListener {
	final RoutingHelper owner;

	StartPointClickListener(RoutingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showStartPointChooser();
	}
}
