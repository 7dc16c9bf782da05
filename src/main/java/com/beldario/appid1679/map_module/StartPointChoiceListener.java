/*
 * Handles a tap in the start-point chooser dialog. Index 1 opens SearchActivity, index 0 takes the
 * device's current location, and any other index opens FavoriteListActivity. Search and favorites
 * are started for a result with request code 464, which keeps them apart from the end-point
 * requests (741) in the hosting activity's onActivityResult. The location branch writes
 * owner.startLatitude and owner.startLongitude directly and shows them on the start button. Every
 * choice is reported to analytics, and the owner's shared dialog is dismissed afterwards.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import com.beldario.appid1679.R;

class StartPointChoiceListener implements DialogInterface.OnClickListener {
	final RoutingHelper owner;

	StartPointChoiceListener(RoutingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface parentDialog, int choice) {
		// This "loads" event is sent for every choice, before the event for the chosen branch.
		owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "loads", null).build());
		if (choice == 1) {
			owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "by search", null).build());
			// The later cast of owner.context to Activity needs the helper to have been built with
			// an Activity context, or it throws ClassCastException.
			Intent intent = new Intent(owner.context, SearchActivity.class);
			intent.putExtra("master_type", "routing");
			((Activity) owner.context).startActivityForResult(intent, 464);
		} else {
			if (choice == 0) {
				owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "my location", null).build());
				Location myLocation = owner.locationSource
						.getCurrentLocation();
				if (myLocation != null) {
					// If the fix lies outside the stored map borders, the saved map centre is used
					// as the start instead, and a long toast warns the user.
					if (!owner.isInsideMap(myLocation)) {
						owner.startLatitude = owner.getCenterLatitude();
						owner.startLongitude = owner.getCenterLongitude();
						Toast.makeText(owner.context, owner.context.getString(R.string.location_outside_the_map),
								Toast.LENGTH_LONG).show();
					} else {
						owner.startLatitude = myLocation.getLatitude();
						owner.startLongitude = myLocation.getLongitude();
					}
					// Each coordinate is rounded to four decimals, so 48.85837 and 2.29448 are
					// shown as "48.8584, 2.2945".
					owner.startPointButton.setText(owner.roundTo(owner.startLatitude, 4) + ", " + owner.roundTo(owner.startLongitude, 4));
				} else {
					// With no location fix, startLatitude and startLongitude keep their earlier
					// values.
					owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "my location not found", null).build());
					Toast.makeText(
							owner.context,
							owner.context.getString(R.string.map_my_position_not_found),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "favorite", null).build());
				Intent intent = new Intent(owner.context,
						FavoriteListActivity.class);
				((Activity) owner.context).startActivityForResult(intent, 464);
			}

		}
		// The null check is needed because dialog is set only by the chooser methods. The field is
		// shared with the end chooser, so this dismisses whichever chooser was shown last.
		if (owner.dialog != null) {
			owner.dialog.dismiss();
		}

	}
}
