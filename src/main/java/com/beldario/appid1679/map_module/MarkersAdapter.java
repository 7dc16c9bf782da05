/*
 * Supplies contact list rows for an array of SortedMarker entries. The constructor reads route
 * rows and the favorite count, and puts that count on the favorite circle views. getView inflates
 * or reuses a row, binds an item's name, distance, icon, map name and favorite star, and attaches
 * share, more-info and row click listeners. Those listeners call onItemSelected, which either
 * returns the marker's coordinates to the activity that asked for one or opens its contact page.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.route.FavoriteRouteMapActivity;

import java.util.HashMap;
import java.util.Locale;

public class MarkersAdapter extends BaseAdapter {
	Context context;
	/**
	 * Read by getCount and getView and replaced through setMarkers; it has to be non-null or the
	 * row count fails.
	 */
	SortedMarker[] markers;
	int titleColor;
	CircleView favoriteCircle;
	CircleSmallView favoriteSmallCircle;
	FavoriteHelper favorites;
	boolean hasRoutes = false;
	/**
	 * Filled only when the route table exists; hasRoutes turns true when it has at least one row.
	 */
	SparseArray<HashMap<String, String>> routeRows;
	HashMap<String, String> mapNameCache = new HashMap<String, String>();
	final String logTag = "MarkersAdapter";
	
	public MarkersAdapter(Context context, SortedMarker[] markers, CircleView favoriteCircle, CircleSmallView favoriteSmallCircle) {
		this.context = context;	
		this.markers = markers;
		//detect the color of title
		ColorsManager colorsManager = new ColorsManager(this.context);				
		this.titleColor = colorsManager.getTitleColor();
		this.favoriteCircle = favoriteCircle;
		this.favoriteSmallCircle = favoriteSmallCircle;
		
		RouteTable routes = new RouteTable(this.context);
		if (routes.isTableExists()) {
			// Reads route ids and names in ascending id order.
			routeRows = routes.select(new String[] { "id", "name" }, "id ASC");
			if (routeRows.size() > 0)
				hasRoutes = true;
		}
		// The route database is closed whether or not the table existed.
		routes.closeDatabase();
		 
		favorites = new FavoriteHelper(this.context);		
		// The favorite count is shown on the favorite circle, and zero favorites makes it vibrate.
		// Either circle may be null.
		int favCount = favorites.countFavorites();
		if (favoriteCircle!=null) {
			favoriteCircle.setCircleText(favCount+"");
			if (favCount==0)
				favoriteCircle.vibrate();
		}
		// The small circle appears only when favorites exist and there are no routes.
		if (favoriteSmallCircle!=null  && favCount>0 && !hasRoutes)
			favoriteSmallCircle.showCircleWithAnimate();
	}
	
	/**
	 * Returns an empty string for a null or empty id; otherwise it uses a cached name or opens the
	 * map list database named by Settings, takes map_name from the first row matching map_id, and
	 * closes the database again.
	 */
	private String getMapName(String mapId) {
		Log.d(logTag, "Map id = "+mapId);
		if (mapId==null|| mapId.equals(""))
			return "";
		String name = mapNameCache.get(mapId);
		
		if (name==null || name.equals("")) { // not cached: read the name from the database
			Settings settings = new Settings();
			MapList mapList = new MapList(context, settings.getDbFileName(context));
			if (mapList.isTableExists()) {
				SparseArray<HashMap<String, String>> rows = mapList.select(new String[] { "map_name" }, "map_id=?", new String[] { mapId }, null, null, null, null);
				if (rows != null && rows.size() > 0) {
					name = rows.get(0).get("map_name");
				}
			}
			mapList.closeDatabase();
		}
		return name;
	}
	
	void onItemSelected(HashMap<String, String> item) {
		// The context has to be an Activity; outside the two picker activities it is cast to
		// BaseMapActivity, so any other kind throws ClassCastException.
		Activity activity = (Activity) context;
		if (activity instanceof FavoriteListActivity || activity instanceof FavoriteRouteMapActivity) { // opened to pick a marker: return it to the caller
			Intent returnIntent = new Intent();
			// Latitude and longitude must be present as numeric strings; Double.valueOf throws on
			// a missing or malformed value.
			returnIntent.putExtra("latitude", Double.valueOf(item.get("latitude")));
			returnIntent.putExtra("longitude", Double.valueOf(item.get("longitude")));
			returnIntent.putExtra("name", item.get("name"));
			returnIntent.putExtra("search_server_id", item.get("server_id"));
			// RESULT_OK with the coordinates, name and server id goes back to the activity that
			// started this one for a result, then this one closes.
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		} else {  // else open the contact page
			((BaseMapActivity) context).openContactPage(item);
		}
	}
	
	/**
	 * A null array throws at the log line before any refresh; notifyDataSetChanged makes the list
	 * call getCount and getView again.
	 */
	public void setMarkers(SortedMarker[] markers) {
		this.markers = markers;
		Log.d(logTag, "array.length = "+this.markers.length);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return markers.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their item through their click listeners, so getItem and getItemId return
		// fixed placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View layout, ViewGroup parent) {		
		Log.d(logTag, "getView");
		// A new holder is filled on every call, so a recycled row's views are looked up again each
		// time.
		ItemViewHolder holder = new ItemViewHolder();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // A recycled row is rebound as it is; only a first-time row is inflated.
		 if (layout == null) {
			 layout = inflater.inflate(R.layout.contacts_listview_item, parent, false);
		 } 
		 holder.title = (TextView)layout.findViewById(R.id.contacts_listview_title);
		 holder.cite = (TextView)layout.findViewById(R.id.contacts_listview_cite);
		 holder.type = (TextView)layout.findViewById(R.id.contacts_listview_type);
		 holder.icon = (ImageView)layout.findViewById(R.id.contacts_listview_icon);
		 holder.openStatus = (TextView)layout.findViewById(R.id.contacts_listview_open);
		 holder.itemMain = (LinearLayout)layout.findViewById(R.id.contacts_listview_item_main);
		 holder.shareButton = (ImageView)layout.findViewById(R.id.contacts_listview_share);
		 holder.onMapButton = (ImageView)layout.findViewById(R.id.contacts_listview_on_map);
		 holder.favoriteButton = (ImageView)layout.findViewById(R.id.contacts_listview_favorite_button);
			 
		// Each row binds the string map held by the marker at that position.
		final HashMap<String, String> item = markers[position].data;
		
		Log.d(logTag, "item = "+item);
		
		 
		 // New listeners are attached on every bind, so a recycled row acts on its current item
		 // and not on the one it showed before.
		 holder.shareButton.setOnClickListener(new ShareClickListener(this, item));
		 holder.openStatus.setText(context.getString(R.string.more_info).toUpperCase());
		 holder.openStatus.setOnClickListener(new MoreInfoClickListener(this, item));
		 
		
		// Favorite state 0 selects the ic_star_grey600 drawable and any other value the outline
		// star.
		if (favorites.getFavoriteState(item.get("server_id"))==0)  {
			holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
		} else {
			holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
		}
		
		// The helper gets both circles and hasRoutes, so a tap on the star can update the favorite
		// count views.
		favorites.setMapFavoriteClick(holder.favoriteButton, item, favoriteCircle, favoriteSmallCircle, hasRoutes);
		
		 
		 String name = item.get("name");
		if (name != null)
			holder.title.setText(name);
		 
		// A distance of exactly 0 shows no distance.
		if (markers[position].distance != 0) {
			// Distances are treated as kilometres; in a US or GB default locale they are divided
			// by 1.609344, so 8.0 shows as "4.97" plus the miles label. The number is formatted
			// with the default locale, which can make the separator a comma.
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				double miles = markers[position].distance / 1.609344;
				holder.cite.setText(String.format("%.2f", (float)(miles)) + " "+context.getString(R.string.default_mills));
			} else
				holder.cite.setText(String.format("%.2f", markers[position].distance) + " "+context.getString(R.string.default_kilometers));
			holder.cite.setTextColor(titleColor);
		} else holder.cite.setText("");
		
		String author = item.get("author");
		String imgUrl = item.get("icon_url");
		// With no icon URL the image is removed from the layout; otherwise Picasso shows a
		// placeholder until the image loads.
		if (imgUrl == null || imgUrl.equals("")) {
			 holder.icon.setVisibility(View.GONE);
		} else {
			 holder.icon.setVisibility(View.VISIBLE);
			 
			 com.squareup.picasso.Picasso.with(context).load(imgUrl).placeholder(R.drawable.ic_noimage_small).into(holder.icon);
		}
		
		// The map name is looked up for each bound row, which can open the database once per row.
		String mapName = getMapName(item.get("map_id"));
		holder.type.setText(mapName);
		
		if (author!=null && author.equals("Yelp")) { 
		} else 
		if (author!=null && author.equals("Foursquare")) {
		}
		holder.recommendedIcon = (ImageView)layout.findViewById(R.id.contacts_listview_recommended);
		// The recommended icon shows only when the value is exactly "1".
		if (item.get("recommended")!=null && item.get("recommended").equals("1")) {
			holder.recommendedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.recommendedIcon.setVisibility(View.GONE);
		}
		
		// A tap on the whole row, like the more-info text, leads to onItemSelected.
		layout.setOnClickListener(new ItemClickListener(this, item));
		
		return layout;			
	}
}
