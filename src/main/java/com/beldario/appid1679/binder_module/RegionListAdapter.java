/*
 * Shows saved region ids as rows whose text is the name stored under
 * region_bind_activity_name_<id>, the key that RegionBindActivity.selectRegion writes.
 */
package com.beldario.appid1679.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> regionIds;
	/**
	 * Holds only the last row's text view, because each getView call overwrites it.
	 */
	TextView textView;
	MyPreferencesManager preferences;
	
	RegionListAdapter(Context context, ArrayList<String> regionIds) {
		this.context = context;
		this.regionIds = regionIds;
		this.preferences = new MyPreferencesManager(context);
	}
	
	@Override
	public int getCount() {
		return regionIds.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params without attaching
			// the view, since the list attaches rows itself.
			convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
		}
		textView = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
		String regionName = preferences.loadStringPreferences("region_bind_activity_name_" + regionIds.get(position));
		textView.setText(regionName);
		return convertView;
	}
}
