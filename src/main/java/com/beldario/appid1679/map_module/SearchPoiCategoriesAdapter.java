/*
 * Lists map categories by their map_name and attaches a SearchPoiCategoryClickListener to every
 * row. When the list is inside EasyMapActivity, that listener calls selectMap. selectMap has the
 * activity prepare a map change, then loads either the easy map or the selected map, depending on
 * the easyMapMode flag given at construction.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import java.util.HashMap;

public class SearchPoiCategoriesAdapter extends BaseAdapter {
	SparseArray<HashMap<String, String>>results;
	TextView titleView;
	Context context;
	boolean easyMapMode;
	final String tag = "SearchPoiCategories";
	
	public SearchPoiCategoriesAdapter(Context context, SparseArray<HashMap<String, String>> items, boolean easyMapMode){
		this.context = context;
		this.results = items;
		this.easyMapMode = easyMapMode;
	}
	
	public int getCount() {
		return results.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		if(convertView == null){
			view = inflater.inflate(R.layout.search_poi_categories_item, parent, false);
		}
		titleView = (TextView)view.findViewById(R.id.search_poi_categories_item_title);
		// The lookup is by key equal to the position, so keys are expected to run from 0 to size
		// minus 1.
		HashMap<String, String> item = results.get(position);
		// A missing name leaves the title empty, and the listener gets null.
		Object mapName = item.get("map_name");
		if (mapName != null) {
			titleView.setText(mapName.toString());
		} else titleView.setText("");
		// A new listener is created on each bind so a recycled row clicks through to its current
		// category.
		view.setOnClickListener(new SearchPoiCategoryClickListener(this, item, mapName));
		return view;
	}
	
	final void selectMap(String mapId) {
		Log.d(tag, "mapId = "+mapId);
		
		// The cast throws unless the context is an EasyMapActivity; the click listener calls this
		// method only after checking that.
		EasyMapActivity activity = (EasyMapActivity)this.context;
		if (activity != null) {
			// prepareMapChange runs before the id field changes and the map reloads.
			activity.prepareMapChange();
			// The flag picks both the id field and the loader, so the two always match: easyMapId
			// goes with loadEasyMap, and selectedMapId goes with loadSelectedMap.
			if (this.easyMapMode) {
				activity.easyMapId = mapId;
				activity.loadEasyMap();
			} else {
				activity.selectedMapId = mapId;
				activity.loadSelectedMap();
			}
		}
	}
}
