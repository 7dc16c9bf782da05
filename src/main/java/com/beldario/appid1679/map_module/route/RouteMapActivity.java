/*
 * Shows one route's points on a map and in a list, lets the user add points from favorites or from
 * attraction maps, and keeps the route's total distance and travel times current. Points are
 * RoutePointsTable rows filtered by map id and ordered by my_order: loadMapItems reads them, and
 * handleLocation builds the list adapter and a header with totals. Adding a point goes through a
 * source dialog, then a picker activity started with request code 464, then onActivityResult,
 * which copies the picked marker into a new route point. Distances are computed by
 * CalcRouteService, and its completion broadcast reloads the list, the totals and the map markers.
 */
package com.beldario.appid1679.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.database.VersionTable;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.TipRightCornerActivity;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.CircleSmallView;
import com.beldario.appid1679.map_module.CircleView;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteMapActivity extends BaseMapActivity {
	final String tag = "RouteMapActivity";
	public final String routeType = "Route";
	/**
	 * The base class field mapType is set to "Route" before any lifecycle method runs.
	 */
	public RouteMapActivity() {
		mapType = "Route";
	}
	/**
	 * Returns true when at least one UserTable row has favorite=1; only the id column is read
	 * because only the row count matters.
	 */
	private boolean hasFavorites() {
		UserTable userTable = new UserTable(RouteMapActivity.this);
		SparseArray<HashMap<String, String>> favorites = userTable.select(new String[] { "id" }, "favorite=?", new String[] {"1"});
		userTable.closeDatabase();
		if (favorites.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * With no favorites, a dialog explains this and its negative button opens the first map of
	 * type_id 4; otherwise FavoriteRouteMapActivity opens for a result. Both pickers use request
	 * code 464, so onActivityResult handles their results the same way.
	 */
	final void addFromFavorites() {
		if (!hasFavorites()) {
			easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites", null).build());
			AlertDialog.Builder builder = new AlertDialog.Builder(RouteMapActivity.this);
			builder.setMessage(getString(R.string.add_at_least_one_point_to_favorites));
			builder.setPositiveButton(getString(R.string.default_ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites, ok pressed", null).build());
				}
			});
			builder.setNegativeButton(getString(R.string.go_to_attractions),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					MapList mapList = new MapList(RouteMapActivity.this, mainDbFileName);
					String[] mapAllColumns = {"map_id", "map_name"};
					// Only the first returned map is used; if no map has type_id 4, the button
					// just closes the dialog.
					SparseArray<HashMap<String, String>> allMapsList = mapList.select(mapAllColumns, "type_id=?", new String[] {"4"});
					mapList.closeDatabase();
					if (allMapsList.size() > 0) {
						easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites, go to attractions", null).build());
						new IntentChooser(RouteMapActivity.this, "map", allMapsList.get(0).get("map_id"), allMapsList.get(0).get("map_name"));
					}
				}
			});
			builder.show();
		} else {
			easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press", null).build());
			Intent intent = new Intent(RouteMapActivity.this, FavoriteRouteMapActivity.class);
			// Unlike addFromAttractions, this picker takes its offline or online mode from
			// hasOfflineAccess alone, with no stored override.
			if (hasOfflineAccess) {
				intent.putExtra("map_trigger", "offline_map");
			} else {
				intent.putExtra("map_trigger", "online_map");
			}
			startActivityForResult(intent, 464);
		}
	}
	//*** NEXT FREE ORDER NUMBER FOR A NEW ROUTE POINT
	private int nextOrder () {
		// Starts at 0 so that the first point of an empty route gets order 0.
		int lastOrder = 0; 
		RoutePointsTable routePointsTable = new RoutePointsTable(RouteMapActivity.this);
		String orderColumn = "my_order";
		String selectSQL = "map_id=?";
		String[] selectionArgs = {mapId};
		SparseArray<HashMap<String, String>> routeItems = routePointsTable.select( new String[] {orderColumn},selectSQL,selectionArgs);
		routePointsTable.closeDatabase();
		// Existing orders 0, 2 and 5 give 6. A value that fails to parse counts as 0, so a route
		// whose only row has an unreadable order gives 1.
		if (routeItems.size() != 0) {
			int highestOrder = 0;
			for (int i = 0; i < routeItems.size(); i++){
				HashMap<String, String> item = routeItems.get(i);
				int order = 0;
				try {
					order = Integer.parseInt(item.get("my_order"));
				} catch (Exception e) {}
				if(order > highestOrder) {
					highestOrder = order;
				}
			}
			lastOrder = highestOrder + 1;
		}
		return lastOrder;
	}
	//*** CALC_ROUTE START
	private void startRouteCalc() {
		if (mapId != null) {
			Intent intent = new Intent(this, CalcRouteService.class);
			intent.putExtra("mapId", mapId);
			startService(intent);
		}
	}
	//*** TOOL_TIP
	private void showTip() {
		MyPreferencesManager preferencesManager = new MyPreferencesManager(RouteMapActivity.this);
		int active = 0;
		// The tip activity starts, with tip_key 1, only while the stored int for
		// "tip_routes_key_add_point" is 0.
		active = preferencesManager.loadIntPreferences("tip_routes_key_add_point");
		if (active == 0) {
			Intent intent = new Intent(RouteMapActivity.this, TipRightCornerActivity.class);
			intent.putExtra("tip_key", 1);
			startActivity(intent);
		}
	}
	/**
	 * Kept in a field so the single-choice click handler can close the source dialog once a choice
	 * is made; addRoutePoints sets it.
	 */
	AlertDialog sourceDialog = null;
	final void addFromAttractions(String typeId, String title) {
		easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from attractions, action bar press", null).build());
		Intent intent = new Intent(RouteMapActivity.this, AttractionsRouteMapActivity.class);
		// A non-empty stored trigger overrides the mode; an empty one falls back to offline or
		// online by hasOfflineAccess.
		String mapTrigger = myPreferencesManager.loadStringPreferences("map_trigger_for_add_point_to_route");
		if(mapTrigger.equals("")) {
			if (hasOfflineAccess) {
				intent.putExtra("map_trigger", "offline_map");
			} else {
				intent.putExtra("map_trigger", "online_map");
			}
		} else {
			intent.putExtra("map_trigger", mapTrigger);
		}
		intent.putExtra("type_id", typeId);
		intent.putExtra("title", title);
		startActivityForResult(intent, 464);
	}
	/**
	 * Offers favorites plus every map of type_id 4 or 3 as the source of a new route point.
	 */
	public void addRoutePoints() {
		String[] selectionArgs = {"4", "3"};
		MapList mapList = new MapList(this, mainDbFileName);
		String[] mapAllColumns = {"map_name", "type_id"};
		String selectSQL = "type_id=? OR type_id=?";
		SparseArray<HashMap<String, String>> allMapsList = mapList.select(mapAllColumns, selectSQL, selectionArgs);
		mapList.closeDatabase();
		// Favorites take index 0, which shifts each map entry by one: with two maps the array
		// holds three names, and choice 2 reads allMapsList index 1.
		String[] mapNames = new String[allMapsList.size() + 1];
		for (int i = 0; i < mapNames.length; i++) {
			if (i == 0) {
				mapNames[0] = getString(R.string.default_favorite);
			} else {
				HashMap<String, String> item = allMapsList.get(i - 1);
				mapNames[i] = item.get("map_name");
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.default_source));
		builder.setSingleChoiceItems(mapNames, -1,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sourceDialog != null) {
					sourceDialog.dismiss();
				}
				if (which == 0) {
					addFromFavorites();
				} else {
					// The chosen map's type_id and name become the picker's type filter and title.
					addFromAttractions(allMapsList.get(which - 1).get("type_id"), mapNames[which]);
				}
			}
		});
		// show() returns the dialog, which is kept so the click handler above can dismiss it.
		sourceDialog = builder.show();
	}
	//*** CALC COMPLETE RECEIVER
	BroadcastReceiver orderReceiver;
	ProgressDialog progressDialog;
	BroadcastReceiver distanceReceiver;
	RouteDayAdapter pointsAdapter;
	TextView headerDistance, headerCarTime, headerFootTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTip();
		// Handles order calculation: on completion it reloads the list and starts a distance
		// calculation. On completion or error it unregisters itself and closes the progress
		// dialog.
		orderReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.beldario.CALC_MARKERS_ORDER_COMPLETE")) {
					Log.d("RouteMapActivity", "Закончили расчет порядка обхода точек");
					if (pointsAdapter != null) {
						pointsAdapter.reload();
						// A new visiting order changes which points are neighbors, so the
						// distances between them are computed again right away.
						calculateDistances();
					}
					if (orderReceiver != null) {
						unregisterReceiver(orderReceiver);
					}
					progressDialog.dismiss();
				}
				if (action.equals("com.beldario.CALC_MARKERS_ORDER_ERROR")) {
					if (orderReceiver != null) {
						unregisterReceiver(orderReceiver);
					}
					progressDialog.dismiss();
				}
			}
		};
		// This receiver is one-shot because it unregisters itself after the first completion.
		// calculateDistances must therefore register it again before every calculation.
		distanceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE")) {
					Log.d("RouteMapActivity", "Закончили расчет расстояния между точками");
					// The list and the header totals are refreshed first, then whichever map
					// fragment exists redraws its markers.
					if (pointsAdapter != null) {
						pointsAdapter.reload();
						showRouteTotals();
					}
					if (offlineMapFragment != null) {
						offlineMapFragment.refreshMap();
					}
					if (onlineMapFragment != null) {
						onlineMapFragment.reloadMarkers();
					}
					if (distanceReceiver != null) {
						unregisterReceiver(distanceReceiver);
					}
				}
			}
		};
		//запуск сервисов
		String allDistance = "0";
		// getRouteDistance returns "0" when the table is missing, the route has no rows, or the
		// total formats as 0 (for example when the first row's distance fails to parse). Each of
		// these cases starts a fresh calculation at startup.
		allDistance = getRouteDistance();
		Log.d(tag, "allDistance= " + allDistance);
		if (allDistance.equals("0")) {
			Log.d(tag, "Начали расчет расстояния");
			calculateDistances();
		}
	}
	@Override
	protected BaseAdapter getListAdapter() {
		return pointsAdapter;
	}
	//Метод расчета общего расстояния маршрута (в км) по сохраненным расстояниям между точками
	//Возвращает строковое значение через запятую
	public String getRouteDistance() {
		RoutePointsTable table = new RoutePointsTable(RouteMapActivity.this);
		if (table.isTableExists()) {
			String selectSQL = "map_id=?";
			String[] selectionArgs = {mapId};
			String[] selectColumns = {"id", "distance"};
			SparseArray<HashMap<String, String>> routePoints = table.select(selectColumns, selectSQL, selectionArgs);
			table.closeDatabase();
			if (routePoints != null) {
				Double allDistance = 0d;
				for (int i = 0; i < routePoints.size(); i++) {
					HashMap<String, String> point = routePoints.get(i);
					try {
						Double distance = Double.parseDouble(point.get("distance"));
						allDistance = allDistance + distance;
					} catch (Exception e) {
						// stop summing at the first point without a distance
						break;
					}	
				}
				// Distances are summed, then divided by 1000: 1500 and 2345.6 add to 3845.6, which
				// gives 3.8456 and the text "3.85". Where the locale's decimal separator is a
				// comma, the text is "3,85".
				DecimalFormat decimalFormat = new DecimalFormat("#.##");
				allDistance = allDistance / 1000d;
				return decimalFormat.format(allDistance);
			}else {
				return "0";
			}
		} else {
			table.closeDatabase();
			return "0";
		}

	}
	@Override
	protected void handleLocation (Location location, CircleView circleView, CircleSmallView circleSmallView) {
		if(mapItems != null && mapItems.size() > 0) {
			pointsAdapter = new RouteDayAdapter(RouteMapActivity.this, mapItems);
		} else {
			return;
		}
		
		if(listView != null) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.route_listview_header, null, false);
		// Header views are kept in fields so that showRouteTotals can update them later, for
		// example after the distance broadcast.
		headerDistance = (TextView) headerView.findViewById(R.id.route_listview_header_distance);
		headerCarTime = (TextView) headerView.findViewById(R.id.route_listview_header_car);
		headerFootTime = (TextView) headerView.findViewById(R.id.route_listview_header_foot);
		showRouteTotals();
		// On older Android versions ListView rejects addHeaderView after setAdapter, so the header
		// is added first.
		listView.addHeaderView(headerView);
		hideFloatingButtons();
		setupRouteButton(1);
		listView.setAdapter(pointsAdapter);
		}
	}
	/**
	 * Derives travel times from the total at fixed speeds: 10 km gives 15 minutes by car, shown as
	 * "0:15", and 120 minutes on foot, shown as "2:00".
	 */
	protected void showRouteTotals(){
		String distance = getRouteDistance();
		if (headerDistance != null) {
			headerDistance.setText(distance + " km.");
		}
		double allDistance = 0;
		try {
			// getRouteDistance formats with the default locale, which may use a comma, so the
			// comma is swapped for a dot before parsing. A failed parse leaves the distance at 0.
			allDistance = Double.parseDouble(distance.replace(",", "."));
		} catch (Exception e) {}
		double carTime = 0;
		double footTime = 0;
		// travel time in minutes at 40 km/h by car and 5 km/h on foot
		if (allDistance != 0) {
			carTime = (allDistance / 40) * 60;
			footTime = (allDistance / 5) * 60;
		}
		// With zero distance, both times stay as the "-:--" placeholder.
		String carTimeString = "-:--";
		String footTimeString = "-:--";
		if (allDistance != 0) {
			// The cast binds before the division, so minutes are truncated first: 93.7 minutes
			// becomes 93 and prints as "1:33".
			carTimeString = String.format("%d:%02d", (int)carTime/60, (int)carTime%60);	
			footTimeString = String.format("%d:%02d", (int)footTime/60, (int)footTime%60);	
		}
		
		if (headerCarTime != null) {
			headerCarTime.setText(carTimeString);
		}
		if (headerFootTime != null) {
			headerFootTime.setText(footTimeString);
		}
		
	}
	/** After a point was moved or removed elsewhere: show the new order and recompute distances. */
	public void reloadRoutePoints() {
		// loadMapData here only hides the marker panel; the list then reloads and the distances
		// are recomputed.
		loadMapData();
		if (pointsAdapter != null) {
			pointsAdapter.reload();
		}
		calculateDistances();
	}
	/**
	 * Registers the receiver before starting the service, so a completion broadcast sent quickly
	 * still reaches it.
	 */
	public void calculateDistances() {
		IntentFilter calcIntentFilter = new IntentFilter();
		calcIntentFilter.addAction("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
		registerReceiver(distanceReceiver, calcIntentFilter);
		startRouteCalc();
	}
	@Override
	protected void bindMarkerInfo(HashMap<String, String> markerInfo, View v, GoogleMap map) {
		// Shows route-specific info for the tapped marker and passes the whole point list; nothing
		// happens without a panel controller.
		if (mapPanelController != null) {
			mapPanelController.showRouteDayInfo(markerInfo, v, map, mapItems);
		}
	}
	@Override
	protected void loadMapData() {
		if (mapPanelController != null) {
			mapPanelController.hide();
		}
	}
	//*** LOAD MAPITEMS from database
	@Override
	protected SparseArray<HashMap<String, String>> loadMapItems() {
		// Rows are sorted by my_order ascending, so list position follows visiting order. If the
		// table does not exist, mapItems keeps its previous value.
		RoutePointsTable routePointsTable = new RoutePointsTable(RouteMapActivity.this);
		if (routePointsTable.isTableExists()) {
			String mapOrderColumn = "my_order";
			String[] selectionArgs = {mapId};
			String selectSQL = "map_id=?";
			mapItems = routePointsTable.select(RoutePointsTable.allUserColumns, selectSQL, selectionArgs, null, null, mapOrderColumn + " ASC", null);
		}
		routePointsTable.closeDatabase();
		// getView is checked because the fragment may not have created its view yet.
		if (listFragment != null && listFragment.getView() != null) {
			listFragment.updateTipLayout();
		}
		return mapItems;
	}
	//*** OPTIONS MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.route_items, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only route_add is handled here; every other item goes to the base class.
		switch (item.getItemId()) {
		case R.id.route_add:
			addRoutePoints();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public void setActionBarTitle() {
		Intent intent = getIntent();
		if(intent.getStringExtra("title") == null) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getString(R.string.routes));
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Both picker activities use code 464; a cancelled result or any other code is ignored.
		if(requestCode == 464 && resultCode == Activity.RESULT_OK) {
			String lastItemServerId = data.getStringExtra("search_server_id");
			easyTracker.send(MapBuilder.createEvent("route activity", "route item list", "add point success, serverId=" + lastItemServerId + ", mapId=" + mapId + " for " + getString(R.string.app_name), null).build());
			VersionTable routesVersionTable = new VersionTable(RouteMapActivity.this, mainDbFileName);
			// The sqlite version comes from the first VersionTable row. It stays 0 when the table
			// or the row is absent, and then no point is added.
			int sqliteVersionInt = 0;
			if(routesVersionTable.isTableExists()) {
				SparseArray<HashMap<String, String>> versionsMap = routesVersionTable.select(new String[] {"sqlite"});
				if(versionsMap != null && versionsMap.size() != 0) {
					HashMap<String, String> version = versionsMap.get(0);
					sqliteVersionInt = Integer.valueOf(version.get("sqlite"));
				}
			}
			routesVersionTable.closeDatabase();

			// The picked server id is looked up in MarkersTable first; if no marker matches,
			// UserTable is tried when its version is at least 1.
			if(sqliteVersionInt > 1) {
				String[] allColumns = { "latitude", "longitude", "name",
						"icon_url", "server_id", "more_info_url",
						"favorite", "id", "map_id", 
						"author", "gallery_author", "gallery",
						"user_point",
						"address", "description", "tel_ext", "website", "email",
						"opening_hours", "descriptionAuthor", "descriptionUrl",
						"ratingPlus", "ratingMinus"};
				MarkersTable table = new MarkersTable(RouteMapActivity.this, mainDbFileName);
				SparseArray<HashMap<String, String>> lastItemMarkers = table.select(allColumns, "server_id=?", new String[] {lastItemServerId});
				table.closeDatabase();
				if(lastItemMarkers != null && lastItemMarkers.size() > 0) {
					HashMap<String, String> marker = lastItemMarkers.get(0);
					ContentValues newRoutePointContentValues = RoutePointSaver.toValues(marker);

					Intent intent = getIntent();
					// The new point's map_id and route_id both come from the launching intent's
					// "url" extra, and without it nothing is inserted. nextOrder places the point
					// after the current last one.
					if(intent != null && intent.getStringExtra("url") != null) {
						newRoutePointContentValues.put("map_id", intent.getStringExtra("url"));
						newRoutePointContentValues.put("route_id", newRoutePointContentValues.getAsString("map_id"));
						newRoutePointContentValues.put("my_order", nextOrder());
						RoutePointsTable routePointsTable = new RoutePointsTable(RouteMapActivity.this);
						routePointsTable.insert(newRoutePointContentValues);
						routePointsTable.closeDatabase();
						// When no adapter exists yet, items are loaded and handleLocation builds
						// the adapter and the header. In both cases distances are recomputed,
						// because the new point changes the totals.
						if(pointsAdapter != null) {
							pointsAdapter.reload();
						} else {
							loadMapItems();
							handleLocation(locationManager.getCurrentLocation(), null, null);
						}
						calculateDistances();
					}
				} else {
					UserTable userTable = new UserTable(RouteMapActivity.this);
					int userTableVersion = 0;
					userTableVersion = userTable.getVersion();
					if (userTableVersion>=1){
						
						// These are the same insert steps as the marker branch, using the user
						// point's columns as the source row.
						SparseArray<HashMap<String, String>> lastItemUsers = userTable.select(UserTable.allUserColumns, "server_id=?", new String[] {lastItemServerId});
						if (lastItemUsers != null && lastItemUsers.size() > 0) {
							HashMap<String, String> marker = lastItemUsers.get(0);
							ContentValues newRoutePointContentValues = RoutePointSaver.toValues(marker);
							Intent intent = getIntent();
							if (intent != null && intent.getStringExtra("url") != null) {
								newRoutePointContentValues.put("map_id", intent
										.getStringExtra("url"));
								newRoutePointContentValues.put(
										"route_id",
										newRoutePointContentValues.getAsString("map_id"));
								newRoutePointContentValues.put("my_order", nextOrder());
								RoutePointsTable routePointsTable = new RoutePointsTable(
										RouteMapActivity.this);
								routePointsTable.insert(newRoutePointContentValues);
								routePointsTable.closeDatabase();

								if (pointsAdapter != null) {
									pointsAdapter.reload();
								} else {
									loadMapItems();
									handleLocation(locationManager.getCurrentLocation(), null,
											null);
								}
								calculateDistances();
							}
						}
					} 
					userTable.closeDatabase();
				}
			}
		}
	}
}
