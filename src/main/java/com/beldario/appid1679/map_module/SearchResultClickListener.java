/*
 * Returns a chosen search result to SearchActivity. A tap puts the row's coordinates, name and
 * server_id into an OK result, zeroes the saved last latitude, longitude and zoom, and finishes
 * the activity. The adapter's context must be a SearchActivity, or the cast fails.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.HashMap;

class SearchResultClickListener implements View.OnClickListener {
    final HashMap item;
    final double latitude, longitude;
    final SearchResultAdapter adapter;
    
    SearchResultClickListener(SearchResultAdapter adapter, double latitude, double longitude, HashMap item) {
        this.adapter = adapter;
        this.latitude=latitude;
        this.longitude=longitude;
        this.item=item;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("name", (String) item.get("name"));
        // name and server_id are read from the raw map and cast to String; missing keys give null
        // extras.
        intent.putExtra("search_server_id", (String) item.get("server_id"));
        
        SearchActivity myActivity = (SearchActivity)adapter.context;
        myActivity.setResult(Activity.RESULT_OK, intent);
        
        MyPreferencesManager myPref = new MyPreferencesManager(adapter.context);
        myPref.saveFloatPreferences("last_latitude", 0);
        myPref.saveFloatPreferences("last_longitude", 0);
        myPref.saveIntPreferences("last_zoom", 0);
        
        // finish comes last so the result set above reaches the caller.
        myActivity.finish();
    }
}
