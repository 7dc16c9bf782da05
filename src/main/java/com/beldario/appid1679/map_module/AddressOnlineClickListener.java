/*
 * Switches the fragment's toggle pair to online: it logs an "online check" analytics event, then
 * checks the online button and unchecks the offline one, with the online button drawn Lavender and
 * the offline one white.
 */
package com.beldario.appid1679.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1679.R;

class AddressOnlineClickListener implements View.OnClickListener {

	final AddressFragment fragment;
	
	AddressOnlineClickListener(
			AddressFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Build and send an Event.
		fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
				"search",    // Event category
				"address search",    // Event action
				"online check", // Event label
				null)            // Event value
				.build());
		// With offlineButton unchecked, AddressTextWatcher sends later queries of more than three
		// characters to searchOnline.
		fragment.onlineButton.setChecked(true);
		fragment.onlineButton.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.offlineButton.setBackgroundColor(Color.WHITE);
		fragment.offlineButton.setChecked(false);
	}
}
