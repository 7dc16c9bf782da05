/*
 * Logs a routing analytics event and opens MapActivity centered on the fragment's point, passing
 * its server_id, its map_id as "url", and its user_point. It chooses between an online and an
 * offline map from two stored preferences.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.map_module.MapActivity;

class ShowOnMapClickListener implements View.OnClickListener {
	final ContactPageFragment fragment;
	
	ShowOnMapClickListener(ContactPageFragment activityFragment) {
		fragment = activityFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.analytics.send(MapBuilder.createEvent("contact page", "routing","show on map press", null).build());
		Log.d("ContactPageFragment", "user_point= " + fragment.pagerActivity.points[fragment.position].data.get("user_point"));
		Intent mapIntent = new Intent(fragment.pagerActivity, MapActivity.class);
		mapIntent.putExtra("server_id", fragment.pagerActivity.points[fragment.position].data.get("server_id"));
		mapIntent.putExtra("url", fragment.pagerActivity.points[fragment.position].data.get("map_id"));
		mapIntent.putExtra("user_point", fragment.pagerActivity.points[fragment.position].data.get("user_point"));
		
		int offlineMapActivated = fragment.preferences.loadIntPreferences("offline_map_access");
		String offlineMapPaid = fragment.preferences.loadStringPreferences("is_offline_map_paid");
		
		String mapTrigger = "online_map";
		
		// Online only when offline access is not 1 and the paid flag is anything but "0". For
		// example, access 0 with paid "1" gives online_map, while paid "0" or access 1 gives
		// offline_map.
		if (offlineMapActivated != 1 && !offlineMapPaid.equals("0")) {
			mapTrigger = "online_map";
		} 
		else {
			mapTrigger = "offline_map";
		}		
		mapIntent.putExtra("map_trigger", mapTrigger);
		
		mapIntent.putExtra("is_need_map_center", true);
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		fragment.startActivity(mapIntent);
	}
}
