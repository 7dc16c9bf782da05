/*
 * Logs a "share press" analytics event, then sends a plain-text share of the fragment's point as
 * name followed by the coordinates in brackets, for example "Cafe (52.1, 21.0)". The point is
 * taken from the activity's points at the fragment's position, so points must still hold that
 * index.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ShareClickListener implements View.OnClickListener {
	final ContactPageFragment fragment;
	
	ShareClickListener(ContactPageFragment activityFragment) {
		fragment = activityFragment;
	}

	@Override
	public void onClick(View v) {

		fragment.analytics.send(MapBuilder.createEvent("contact page",
				"share press", "share press", null).build());

		Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						fragment.pagerActivity.points[fragment.position].data
								.get("name")
								+ " ("
								+ fragment.pagerActivity.points[fragment.position].data
										.get("latitude")
								+ ", "
								+ fragment.pagerActivity.points[fragment.position].data
										.get("longitude") + ")");
		sendIntent.setType("text/plain");
		fragment.pagerActivity.startActivity(sendIntent);

	}

}
