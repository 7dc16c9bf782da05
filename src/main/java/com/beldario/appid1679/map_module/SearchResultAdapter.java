/*
 * Lists search results from a SparseArray of string maps, reusing the address row layout. Each row
 * shows the entry's name and its distance from a device location read once in the constructor.
 * Distances are in kilometres, or in miles for US and GB locales. Rows get a lavender pressed and
 * focused background and a SearchResultClickListener that returns the place's coordinates, name
 * and server_id to SearchActivity.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;

import java.util.HashMap;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {
	SparseArray<HashMap<String, String>>results;
	TextView titleView;
	TextView distanceView;
	LinearLayout itemLayout;
	Context context;
	StateListDrawable background;
	ShapeDrawable normalShape, pressedShape, focusedShape;
	Location currentLocation, itemLocation;
	/**
	 * Kept as a field, not a local, so its value carries from one bound row to the next.
	 */
	float distance;
	
	public SearchResultAdapter(Context context, SparseArray <HashMap<String, String>> items, MyLocationManager myLocationManager){
		this.results = items;
		this.context = context;
		// The fix is read once; when it is null, the distance calculation is skipped for every
		// row.
		this.currentLocation = myLocationManager.getCurrentLocation();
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
		// when the first view is called with parameters to be showned - inflate the layout
		if(convertView == null){
			// Same layout and view ids as SearchByAddressAdapter.
			view = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
		}
		// set color for background layout when the layout is pressed or focused or in normal state
		this.background = new StateListDrawable();
		pressedShape = new ShapeDrawable(new RectShape());
		pressedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_pressed}, pressedShape);
		focusedShape = new ShapeDrawable(new RectShape());
		focusedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_focused}, focusedShape);
		normalShape = new ShapeDrawable(new RectShape());
		normalShape.getPaint().setColor(Color.WHITE);
		// The empty state set matches anything, so it is added last to let the pressed and focused
		// entries win.
		background.addState(new int[] {}, normalShape);
		view.setBackgroundDrawable(background);
		
		HashMap<String, String> item;
		item = results.get(position);
		// Both coordinates must be numeric strings, since Double.valueOf throws on null or
		// unparsable text.
		double latitude = Double.valueOf(item.get("latitude"));
		double longitude = Double.valueOf(item.get("longitude"));
		
		// calculate distance from current position
		distanceView = (TextView)view.findViewById(R.id.search_by_address_adapter_coordinate);
		itemLocation = new Location("location");
		itemLocation.setLatitude(latitude);
		itemLocation.setLongitude(longitude);
		if(currentLocation != null){
			// convert into kilometers
			distance = itemLocation.distanceTo(currentLocation);
			distance/=1000;
		}
		// if distance is not O - set value to the distanceView
		if(distance != 0){
			if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")){
				// convert into miles
				float distanceMills = (float)(distance/1.609344);
				distanceView.setText(String.format("%.2f", distanceMills) + " " + context.getString(R.string.default_mills));
			}else {
				distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
			}
		}
		
		// set name to result
		titleView = (TextView)view.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(item.get("name"));
		
		// set listener to the result layout
		itemLayout = (LinearLayout)view.findViewById(R.id.search_by_address_adapter_layout);
		// A new listener is created on each bind so a recycled row returns its current entry.
		itemLayout.setOnClickListener(new SearchResultClickListener(this, latitude, longitude, item));
		return view;
	}
	
	
}
