/*
 * Lists point-of-interest search results from a SparseArray of string maps. An entry with a
 * map_name is a category header; any other entry is a point. A point row shows its name, the title
 * of its map or menu button looked up by map_id, a distance and a favourite icon, while a header
 * row shows only the map name. Points get a SearchPoiClickListener that returns the point to
 * SearchActivity, and headers get a SearchPoiHeaderClickListener that opens that map. The database
 * file name and the analytics tracker are fetched once in the constructor and shared with those
 * listeners.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.MainMenu;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter {
	SparseArray<HashMap<String, String>>results;
	DbManager mapDb, mainMenuDb;
	TextView titleView;
	TextView distanceView;
	TextView typeView;
	ImageView favoriteIcon;
	Context context;
	StateListDrawable background;
	ShapeDrawable normalShape, pressedShape, focusedShape;
	EasyTracker tracker;
	final String tag = "SearchPoiAdapter";
	String dbFileName = "";
	
	public SearchPoiAdapter(Context context, SparseArray <HashMap<String, String>> items){
		this.context = context;
		this.results = items;
		tracker = EasyTracker.getInstance(this.context);
		Settings appSettings = new Settings();
		// The file name is read once and reused for every MapList and MainMenu opened while rows
		// are bound.
		dbFileName = appSettings.getDbFileName(context);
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
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// resolved against the list.
			view = inflater.inflate(R.layout.search_poi_item, null);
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
		// The empty state set matches any state, so it must be added last; StateListDrawable uses
		// the first matching entry, and adding it earlier would hide the pressed and focused
		// colours.
		background.addState(new int[] {}, normalShape);
		view.setBackgroundDrawable(background);
		
		titleView = (TextView)view.findViewById(R.id.search_poi_title);
		distanceView = (TextView)view.findViewById(R.id.search_poi_cite);
		typeView = (TextView)view.findViewById(R.id.search_poi_type);
		favoriteIcon = (ImageView)view.findViewById(R.id.search_poi_favorite);
		
		HashMap<String, String> item;
		// The lookup is by key equal to the position; a missing key gives null and the view is
		// returned unbound.
		item = results.get(position);
		if (item != null) {
			String mapName = item.get("map_name");
			if (mapName == null) {
				mapDb = new MapList(context, dbFileName);
				ColorsManager colorsManager = new ColorsManager(context);
				// If the map list table exists, the type label is that map's map_name; otherwise
				// the map_id is matched against the main menu's button_id and the button title is
				// shown. No match hides the label.
				if (mapDb.isTableExists()) {
					Log.d(tag, "mapId= " + item.get("map_id"));
					String[] columns = new String[]{"map_name"};
					SparseArray<HashMap<String,String>> mapListData = mapDb.select(columns, "map_id=?", new String[]{item.get("map_id")}, null, null, null, null);
					// The select result is an in-memory SparseArray, so it can still be read after
					// the database is closed here.
					mapDb.closeDatabase();
					
					if (mapListData != null && mapListData.size() > 0) {
						typeView.setText(mapListData.get(0).get("map_name"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
				} else {
					mainMenuDb = new MainMenu(context, dbFileName);
					String[] columns = new String[]{"title"};
					SparseArray<HashMap<String,String>> menuData = mainMenuDb.select(columns, "button_id=?", new String[]{item.get("map_id")}, null, null, null, null);
					mainMenuDb.closeDatabase();
					
					if (menuData != null && menuData.size() > 0) {
						typeView.setText(menuData.get(0).get("title"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
				}
				
				Object name = item.get("name");
				if (name != null) {
					titleView.setText(name.toString());
					// Points use size 16 bold and headers size 20 normal. Both are set on every
					// bind because a recycled view may have held the other kind.
					titleView.setTextSize(16);
					titleView.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				Object distanceText = item.get("distance");
				// The stored distance is in kilometres, e.g. "3.2" shows as 3.20 with the
				// kilometres string, or 1.99 with the miles string in US or GB. An empty or
				// missing value only clears the text.
				if (distanceText != null && !distanceText.toString().equals("")) {
					float distance = Float.parseFloat(distanceText.toString());
					distanceView.setVisibility(View.VISIBLE);
					//if US/UK - convert into miles
					if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
						distance = (float) (distance/1.609344);
						distanceView.setText(String.format("%.2f", distance) + " "  + context.getString(R.string.default_mills));
					} else {
						distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
					}
				} else {
					distanceView.setText("");
				}
				
				String favorite = item.get("favorite");
        		// Only a value equal to 1 shows the icon; non-numeric text makes Integer.valueOf
        		// throw NumberFormatException.
        		if ((favorite != null) && (!favorite.equals("")) && Integer.valueOf(favorite) == 1) {
        			favoriteIcon.setVisibility(View.VISIBLE);
        		} else {
        			favoriteIcon.setVisibility(View.GONE);
        		}
    			
				// Both coordinates must be present and numeric, since Double.valueOf throws on
				// null or unparsable text.
				double latitude = Double.valueOf(item.get("latitude"));
				double longitude = Double.valueOf(item.get("longitude"));
				// set click listener to each item of the searchPOI_adapter
				view.setOnClickListener(new SearchPoiClickListener(this, latitude, longitude, name, item));
			} else {
				titleView.setText(mapName);
				titleView.setTextSize(20);
				titleView.setTypeface(Typeface.DEFAULT);
				distanceView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				favoriteIcon.setVisibility(View.GONE);
				
				// The header listener gets the map name shown in the title, and reads the map_id
				// from the entry when clicked.
				view.setOnClickListener(new SearchPoiHeaderClickListener(this, item, mapName));
			}
		}
		return view;
	}
}
