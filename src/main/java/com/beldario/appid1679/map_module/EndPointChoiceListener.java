/*
 * Handles a tap in the end-point chooser dialog. Index 1 opens SearchActivity, index 0 takes the
 * device's current location, and any other index opens FavoriteListActivity. Search and favorites
 * are started for a result with request code 741, so the picked point comes back through the
 * hosting activity's onActivityResult under that code. The location branch writes
 * owner.endLatitude and owner.endLongitude directly and shows them on the end button. Every choice
 * is reported to the analytics tracker, and the owner's shared dialog is dismissed afterwards.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import com.beldario.appid1679.R;

class EndPointChoiceListener implements DialogInterface.OnClickListener {
	final RoutingHelper owner;

	EndPointChoiceListener(RoutingHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface parentDialog, int choice) {
		// This "loads" event is sent for every choice, before the event for the chosen branch.
		owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "loads", null).build());
		if (choice == 1) {
			owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "by search", null).build());
			// The later cast of owner.context to Activity needs the helper to have been built with
			// an Activity context, or it throws ClassCastException.
			Intent intent = new Intent(owner.context, SearchActivity.class);
			intent.putExtra("master_type", "routing");
			((Activity) owner.context).startActivityForResult(intent, 741);
		} else {
			if (choice == 0) {
				owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "my location", null).build());
				Location myLocation = owner.locationSource
						.getCurrentLocation();
				if (myLocation != null) {
					// If the fix lies outside the stored map borders, the saved map centre is used
					// instead of the real position, and a long toast warns the user.
					if (!owner.isInsideMap(myLocation)) {
						owner.endLatitude = owner.getCenterLatitude();
						owner.endLongitude = owner.getCenterLongitude();
						Toast.makeText(owner.context, owner.context.getString(R.string.location_outside_the_map),
								Toast.LENGTH_LONG).show();
					} else {
						owner.endLatitude = myLocation.getLatitude();
						owner.endLongitude = myLocation.getLongitude();
					}
					// With endLatitude 48.85837 and endLongitude 2.29448, roundTo gives 48.8584
					// and 2.2945, so the button reads "48.8584, 2.2945".
					owner.endPointButton.setText(owner.roundTo(owner.endLatitude, 4) + ", " + owner.roundTo(owner.endLongitude, 4));
				} else {
					// With no location fix, endLatitude and endLongitude keep whatever values they
					// had before.
					owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "my location not found", null).build());
					Toast.makeText(
							owner.context,
							owner.context.getString(R.string.map_my_position_not_found),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				owner.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "favorite", null).build());
				Intent intent = new Intent(owner.context,
						FavoriteListActivity.class);
				((Activity) owner.context).startActivityForResult(intent, 741);
			}

		}
		// The null check is needed because dialog is assigned only by the two chooser methods. The
		// field is shared with the start chooser, so this dismisses whichever chooser was shown
		// last.
		if (owner.dialog != null) {
			owner.dialog.dismiss();
		}

	}
}
