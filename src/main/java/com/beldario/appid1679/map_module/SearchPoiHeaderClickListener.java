/*
 * Opens the map behind a category header row. A tap logs an analytics event through the adapter's
 * tracker and passes the row's map_id and the header's name to IntentChooser, whose constructor
 * does the work since the object is not kept.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.helper.IntentChooser;

import java.util.HashMap;

class SearchPoiHeaderClickListener implements View.OnClickListener {
    final HashMap item;
    final String mapName;
    final SearchPoiAdapter adapter;
    
    SearchPoiHeaderClickListener(SearchPoiAdapter adapter, HashMap item, String mapName) {
        this.adapter = adapter;
        this.item = item;
        this.mapName = mapName;
    }
    
    @Override
    public void onClick(View v) {
        adapter.tracker.send(MapBuilder.createEvent("search", "poi search by name", "finish search category", null).build());
        // open map
        new IntentChooser(adapter.context, "map", (String)this.item.get("map_id"), this.mapName);
    }
}
