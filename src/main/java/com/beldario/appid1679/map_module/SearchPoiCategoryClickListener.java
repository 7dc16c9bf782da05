/*
 * Handles a tap on a category row. In EasyMapActivity it hands the row's map_id to the adapter's
 * selectMap. Anywhere else it sends an analytics event named after the category, then opens the
 * map through IntentChooser only when the row had a name.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import java.util.HashMap;

class SearchPoiCategoryClickListener implements View.OnClickListener {
    final HashMap item;
    final Object mapName;
    final SearchPoiCategoriesAdapter adapter;
    
    SearchPoiCategoryClickListener(SearchPoiCategoriesAdapter adapter, HashMap item, Object mapName) {
        this.adapter = adapter;
        this.item = item;
        this.mapName = mapName;
    }
    
    @Override
    public void onClick(View v) {
        // The raw HashMap needs this cast; a missing map_id yields null, which is passed on
        // unchanged.
        String mapId = (String) item.get("map_id");
		// if POI Search in Easy Map - move to selectMap
        if (adapter.context instanceof EasyMapActivity) {
        	adapter.selectMap(mapId);
        } else {
	        // send category button press
        	EasyTracker tracker = EasyTracker.getInstance(adapter.context);
        	tracker.send(MapBuilder.createEvent("search_category", "button_press", (String) item.get("map_name"), null).build());
			
			if (mapName != null) {
				// open map
				new IntentChooser(adapter.context, "map", mapId, mapName.toString());
			}
        }
    }
}
