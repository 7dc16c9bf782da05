/*
 * Lists region objects from a JSON array, showing each one's "name" and marking the row at
 * selectedPosition with an icon. All rows come from one recycled layout, so getView rebinds both
 * the icon state and the text on each call.
 */
package com.beldario.appid1679.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1679.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RegionSelectAdapter extends BaseAdapter {

	Context context;
	JSONArray items;
	TextView titleView;
	ImageView iconView;
	int selectedPosition;
	
	public RegionSelectAdapter(Context context, JSONArray items, int selectedPosition) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    View view = convertView;
	    
	    if (view == null)
	    	view = inflater.inflate(R.layout.standart_listview_item, parent, false);

	    titleView = (TextView)view.findViewById(R.id.standart_listview_item_text);
	    iconView = (ImageView)view.findViewById(R.id.standart_listview_item_icon);
	    
	    // Visibility is set in both branches because a recycled view keeps the last row's state.
	    // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned. With
	    // selectedPosition 2, only row 2 shows the icon.
	    if (position == selectedPosition) {
	    	iconView.setVisibility(View.VISIBLE);
	    } else {
	    	iconView.setVisibility(View.INVISIBLE);
	    }
	    
	    JSONObject item = (JSONObject) items.get(position);
	    if (item != null) {
	    	Object name = item.get("name");
	    	if (name != null) {
	    		titleView.setText(name.toString());
	    	}
	    }
	    
	    return view;
	}

}
