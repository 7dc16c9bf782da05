/*
 * Switches the fragment's toggle pair to offline: it logs an "offline check" analytics event, then
 * unchecks the online button and checks the offline one, with the selected button drawn Lavender
 * and the other white.
 */
package com.beldario.appid1679.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1679.R;

class AddressOfflineClickListener implements View.OnClickListener {

	final AddressFragment fragment;
	
	AddressOfflineClickListener(AddressFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Build and send an Event.
		fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
				"search",    // Event category
				"address search",    // Event action
				"offline check", // Event label
				null)            // Event value
				.build());
		// AddressTextWatcher reads offlineButton's checked state to choose searchOffline over
		// searchOnline for later queries.
		fragment.onlineButton.setChecked(false);
		fragment.offlineButton.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.onlineButton.setBackgroundColor(Color.WHITE);
		fragment.offlineButton.setChecked(true);
	}

}
