/*
 * Forwards a click on the go button to RoutingHelper.startRoute, which checks both points before
 * routing.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

class GoClickListener implements View.OnClickListener {
	final RoutingHelper owner;

	GoClickListener(RoutingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.startRoute();
	}
}
