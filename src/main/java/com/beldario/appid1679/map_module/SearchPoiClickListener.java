/*
 * Finishes a point search. A tap sends an analytics event through the adapter's tracker and sets
 * an OK result on SearchActivity carrying the point's coordinates, name and server_id. It then
 * zeroes the saved last map position and zoom and finishes the activity. The adapter's context
 * must be a SearchActivity.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.HashMap;

class SearchPoiClickListener implements View.OnClickListener {
    final HashMap item;
    final double latitude, longitude;
    final Object name;
    final SearchPoiAdapter adapter;
    
    SearchPoiClickListener(SearchPoiAdapter adapter, double latitude, double longitude, Object name, HashMap item) {
        this.adapter = adapter;
        this.latitude=latitude;
        this.longitude=longitude;
        this.item=item;
        this.name=name;
    }
    
    @Override
    public void onClick(View view) {
        adapter.tracker.send(MapBuilder.createEvent("search", "poi search by name", "finish search object", null).build());
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // name must be non-null because toString is called on it; the adapter passes the row's
        // name entry.
        intent.putExtra("name", name.toString());
        // server_id is passed as the stored string, or null when the row has none.
        intent.putExtra("search_server_id", (String) item.get("server_id"));
        
        SearchActivity myActivity = (SearchActivity)adapter.context;
        myActivity.setResult(Activity.RESULT_OK, intent);
        
        // Clear preferences for using save last coordinates on map
        MyPreferencesManager myPref = new MyPreferencesManager(adapter.context);
        myPref.saveFloatPreferences("last_latitude", 0);
        myPref.saveFloatPreferences("last_longitude", 0);
        myPref.saveIntPreferences("last_zoom", 0);
        
        myActivity.finish();
    }
}
