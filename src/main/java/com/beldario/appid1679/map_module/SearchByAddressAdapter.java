/*
 * Backs a list of geocoded addresses. Each row shows an address and its straight-line distance
 * from a device location that is read once, when the adapter is built. Each row also gets a
 * SearchByAddressClickListener, which saves the chosen address and returns it to the search
 * screen. Distances are in kilometres, or in miles when the default locale's country is US or GB.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.GeoAddress;

import java.util.ArrayList;
import java.util.Locale;

public class SearchByAddressAdapter extends BaseAdapter {
	ArrayList<GeoAddress>results;
	LinearLayout itemLayout;
	TextView titleView;
	TextView distanceView;
	Context context;
	Location currentLocation, itemLocation;
	String name;
	String source;
	
	public SearchByAddressAdapter(Context context, ArrayList <GeoAddress> items, String name, String source, MyLocationManager myLocationManager){
		this.results = items;
		this.context = context;
		this.name = name;
		this.source = source;
		// The location is read once here, so every row drawn later measures against this one fix;
		// a null fix leaves every row's distance at zero.
		MyLocationManager manager = new MyLocationManager(this.context, null);
		this.currentLocation = manager.getCurrentLocation();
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
			view = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
		}
		
		GeoAddress address;
		address = results.get(position);
		
		itemLocation = new Location("location");
		itemLocation.setLatitude(address.getLatitude());
		itemLocation.setLongitude(address.getLongitude());
		float distance;
		if (currentLocation != null) {
			// convert to kilometers
			distance = itemLocation.distanceTo(currentLocation)/1000;
		} else {
			distance = 0;	
		}
		
		// Row widgets are looked up again on each call because the view may be recycled from
		// another position; the fields only hold the last row bound.
		titleView = (TextView)view.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(address.getAddress());
		distanceView = (TextView)view.findViewById(R.id.search_by_address_adapter_coordinate);
		// check if distance is non-zero - set text
		if(distance != 0){
			// if miles - convert from kilometers into miles
			if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")){
				// Kilometres are divided by 1.609344 to get miles, e.g. 10 km becomes 6.21 after
				// the two-decimal format.
				distance = (float) (distance/1.609344);
				distanceView.setText(String.format("%.2f", distance) + " "  + context.getString(R.string.default_mills));
			}else {
				distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
			}
		}
		
		itemLayout = (LinearLayout)view.findViewById(R.id.search_by_address_adapter_layout);
		// A new listener is created on each bind, which ties the row to its current address so a
		// recycled view does not keep an earlier item's click.
		itemLayout.setOnClickListener(new SearchByAddressClickListener(this, address));
		return view;
	}
}
