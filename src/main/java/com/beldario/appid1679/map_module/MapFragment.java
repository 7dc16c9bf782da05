/*
 * Shows a Google Map inside a fragment that is attached to a BaseMapActivity, and turns the
 * activity's mapItems, a list of string maps, into markers. The lifecycle sets things up in order:
 * onAttach stores the activity and the icon helper, onCreateView inflates the retained view,
 * onActivityCreated creates the MapView and wires the map's listeners, onResume reloads the
 * markers and restores the camera, and onPause saves the camera and clears the map. A long press
 * stores a new user point in UserTable and reloads the markers around it. Clicking a marker gives
 * it the selected pin and asks the activity to bind its info. Clicking the map or another marker
 * puts the generated icon back, using the markerData and selectedMarker fields that these handlers
 * share.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.map_module.model.GeoPoint;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.marker.MarkerIconHelper;
import com.beldario.appid1679.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1679.map_module.route.RouteMapActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapFragment extends Fragment implements GoogleMap.OnMarkerDragListener {
	View fragmentView;
	GoogleMap googleMap;
	BaseMapActivity mapActivity;
	final String tag = "MyMapFragment";
	SupportMapFragment supportMapFragment;
	RelativeLayout mainLayout;
	/**
	 * Updated only by the my-location listener set in configureMap; moveToMyLocation does nothing
	 * while it is still null.
	 */
	Location lastLocation;
	/**
	 * Filled by addMarkersFromData with each added marker as the key and that point's string map
	 * as the value; the click handlers look a marker's data up here.
	 */
	HashMap<Marker, Object> markerData = new HashMap<Marker, Object>();
	/**
	 * The marker that currently shows the selected pin; refreshSelectedMarkerIcon gives it back
	 * its generated icon but does not clear this field.
	 */
	Marker selectedMarker;

	MapView mapView;
	com.google.analytics.tracking.android.EasyTracker tracker;
	MyPreferencesManager preferences;
	Logger logger;
	MarkerIconHelper markerIconFactory;
	
	public MapFragment() {
		logger = Helper.getMyLog(MapFragment.class.getName());
	}

	/**
	 * Needs markerIconFactory, so it works only after onAttach has run.
	 */
	private BitmapDescriptor createMarkerIcon(HashMap<String, String> pointInfo) {
		return BitmapDescriptorFactory.fromBitmap(markerIconFactory.getMarkerBitmap(pointInfo));
	}
	
	/**
	 * The serverId must be set before loadMapItems, and loadMapItems must run before
	 * reloadMarkers, because reloadMarkers builds the markers from mapItems.
	 */
	private void showPoint(int serverId){
		mapActivity.serverId = String.valueOf(serverId);
		mapActivity.loadMapItems();
		reloadMarkers();
	}
	
	private void insertUserPoint(LatLng latLng) {
		DbManager dbManager = new UserTable(mapActivity);
		ContentValues values = new ContentValues();
		Random randomGenerator = new Random();
		// Any int, negative ones included; the same value is stored as server_id and then passed
		// to showPoint to load this point.
		int serverId = randomGenerator.nextInt();
		values.put("server_id", serverId);
		// The name is the coordinates to four decimals, e.g. 48.85661 and 2.35222 give "48.8566,
		// 2.3522".
		values.put("name", String.format("%.4f", latLng.latitude)+", "+String.format("%.4f", latLng.longitude));
		values.put("country", "");
		values.put("city", "");
		values.put("address", "");
		values.put("icon_url", "");
		values.put("latitude", latLng.latitude);
		values.put("longitude", latLng.longitude);
		values.put("more_info_url", "");
		values.put("favorite", 0);
		values.put("user_point", 1);
		values.put("description", "");
		dbManager.insert(values);
		// The database is closed before showPoint reloads items.
		dbManager.closeDatabase();
		showPoint(serverId);
	}
	
	/**
	 * Does nothing until onActivityCreated has set mainLayout, so early calls do not mark a marker
	 * as selected.
	 */
	private void selectMarker(HashMap<String, String> pointData, Marker marker) {
		logger.info("Select marker = "+mainLayout);
		if (mainLayout != null) {
			mapActivity.bindMarkerInfo(pointData, null, googleMap);
			selectedMarker = marker;
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.selected_pin));
		}
	}
	
	/**
	 * Reloads the activity's data, then puts the buttons back to state 0; it is skipped before
	 * onAttach has set mapActivity.
	 */
	private void reset(){
		if(mapActivity != null){
			mapActivity.loadMapData();
			resetMapSettings();
		}
	}
	
	private void resetMapSettings(){
		mapActivity.hideFloatingButtons();
		mapActivity.setupSortButton(0);
		mapActivity.setupLocationButton(0);
		if(mapActivity instanceof EasyMapActivity){
			((EasyMapActivity)mapActivity).setupExtraButton(0);
		}
	}
	
	/**
	 * Hides the map's own zoom controls, toolbar and my-location button, and registers the
	 * long-press, location-change and my-location-click handlers.
	 */
	private void configureMap() {
		if (googleMap != null) {
			MapsInitializer.initialize(mapActivity);

			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			googleMap.setOnMyLocationButtonClickListener(
					new GoogleMap.OnMyLocationButtonClickListener() {
						@Override
						public boolean onMyLocationButtonClick() {
							if (googleMap.getMyLocation() == null) {
								Toast.makeText(
										mapActivity,
										getString(R.string.map_my_position_not_found),
										Toast.LENGTH_SHORT).show();
							}
							// Returning false lets the map still run its default camera move to
							// the user's location.
							return false;
						}
					});
			googleMap
					.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
						@Override
						public void onMapLongClick(LatLng latLng) {
							insertUserPoint(latLng);
						}
					});

			googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					lastLocation = location;
				}
			});
		}
	}
	
	/**
	 * Maps the stored number to a map type: 0 normal, 1 hybrid, 2 satellite, 3 terrain. Any other
	 * value leaves the current type as it is, and without preferences the value 0 is used.
	 */
	private void applyMapType(){
		int mapType = 0;
		if(preferences != null){
			mapType = preferences.loadIntPreferences("map_type_online");
		}
		if (mapType == 0) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (mapType == 1) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (mapType == 2) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (mapType == 3) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
	}
	
	final void refreshSelectedMarkerIcon() {
		// reset runs first, so every click also reloads the activity's data and button states
		// before the icon is put back.
		reset();
		if (selectedMarker != null) {
			HashMap<String, String> selectedPointInfo = (HashMap<String, String>) markerData
					.get(selectedMarker);
			if (selectedPointInfo != null) {
				BitmapDescriptor markerBitmapDescriptor;
				try {
					markerBitmapDescriptor = createMarkerIcon(selectedPointInfo);
					selectedMarker.setIcon(markerBitmapDescriptor);
				} catch (IllegalArgumentException e) {
					// An IllegalArgumentException thrown while building or setting the icon is
					// only logged, so the marker keeps the selected pin.
					Log.e(tag, "" + e);
				}
			}
		}
	}
	
	private void moveToSavedCenter(){
		// The zoom is two levels above the activity's border zoom, e.g. a border zoom of 10 gives
		// 12.
		int startZoom = this.mapActivity.getBorderZoom()+2;
		double startLatitude = 0;
		
		String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
		Log.d(tag, "centerLatitudeString= " + centerLatitudeString);
		// An empty stored string keeps 0, so with no saved center the camera goes to 0, 0.
		if (!centerLatitudeString.equals("")) {
			startLatitude = Double.valueOf(centerLatitudeString);
		}

		double startLongitude = 0;
		String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
		Log.d(tag, "centerLongitudeString= " + centerLongitudeString);
		if (!centerLongitudeString.equals("")) {
			startLongitude = Double.valueOf(centerLongitudeString);
		}
		
		if(googleMap != null){
			Log.d(tag, "set camera position");
			moveCamera(new LatLng(startLatitude,
					startLongitude), startZoom);
		}
	}
	
	public void showRouteDistance() {
		// Only RouteMapActivity shows a distance; the view is made visible even when the distance
		// is null, and then its text stays unchanged.
		if (mapActivity instanceof RouteMapActivity) {
			TextView distanceView = (TextView) fragmentView
					.findViewById(R.id.map_fragment_route_distance);
			distanceView.setVisibility(View.VISIBLE);
			String distanceString = ((RouteMapActivity) mapActivity).getRouteDistance();
			if (distanceString != null) {
				// For example "3.2" is shown as "3.2 km.".
				distanceView.setText(distanceString + " km.");
			}
		}
	}

	/**
	 * Nothing happens while the map is null.
	 */
	public void moveCamera(LatLng latLng, int zoom) {
		if (googleMap != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					latLng, zoom);
			googleMap.moveCamera(cameraUpdate);
		}
	}

	public void moveToMyLocation() {
		if(lastLocation != null){
			double myLat = lastLocation.getLatitude();
			double myLon = lastLocation.getLongitude();
			// A fixed zoom of 12 is used; without a location fix nothing happens.
			moveCamera(new LatLng(myLat, myLon), 12);
		}
	}

	public void addMarkersFromData() {
		// Needs the map, the activity and its item list; if any is missing, no markers are added
		// and no click listeners are set.
		if ((googleMap != null) && mapActivity != null && mapActivity.mapItems != null) {
			for (int i = 0; i < mapActivity.mapItems.size(); i++) {
				HashMap<String, String> pointInfo = mapActivity.mapItems.get(i);
				String latitudeString = pointInfo.get("latitude");
				Log.d(tag,"latitudeString = "+latitudeString);
				double latitude;
				try{
					latitude = Double.valueOf(latitudeString);
					Log.d(tag, "latitude = " + latitude);
				}catch(NumberFormatException e){
					Log.d(tag, "latitude NumberFormatException");
					// An item whose latitude fails to parse gets no marker; the loop goes on with
					// the next item.
					continue;
				}
				String longitudeString = pointInfo.get("longitude");
				double longitude;
				try{
					longitude = Double.valueOf(longitudeString);
				}catch(NumberFormatException e){
					continue;
				}
				
				BitmapDescriptor markerBitmapDescriptor = createMarkerIcon(pointInfo);
				
				MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(
						latitude, longitude));
				markerOptions.icon(markerBitmapDescriptor);
				
				Marker marker = googleMap.addMarker(markerOptions);

				markerData.put(marker, pointInfo);
				// With exactly one item, its marker is selected at once, and the camera is
				// centered only if the activity asks for it.
				if(mapActivity.mapItems.size() == 1){
					selectMarker(pointInfo, marker);
					if(mapActivity.needMapCenter){
						moveToCurrentPoint();
					}
				}
				
			}
			
			// Both listeners are set again on every call, each time replacing the one from the
			// last call.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The old selection gets its normal icon back before the new marker is stored
					// on the activity and given the selected pin.
					refreshSelectedMarkerIcon();
					mapActivity.selectedMarker = marker;
					HashMap<String, String> selectedPointInfo = (HashMap<String, String>) markerData
							.get(marker);
					selectMarker(selectedPointInfo, marker);
					// Returning false keeps the map's default click behavior.
					return false;
				}
			});
			googleMap
					.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng latLng) {
							refreshSelectedMarkerIcon();
						}
					});
		}
	}

	public void reloadMarkers() {
		// reset reloads the activity data before the old markers are cleared and the new ones are
		// added from mapItems.
		reset();
		if (googleMap != null) {
			googleMap.clear();
		}
		addMarkersFromData();
	}
	
	public void restoreCameraState(){
		// A zero latitude, longitude or zoom counts as "nothing saved", so a saved view at exactly
		// 0 is never restored by the saved-state branches.
		double startLatitude = preferences.loadFloatPreferences("last_latitude");
		double startLongitude = preferences.loadFloatPreferences("last_longitude");
		int startZoom = preferences.loadIntPreferences("last_zoom");
		// The checks run in order: a favorite route with a saved view, then a wanted center on the
		// items (the flag is cleared, so this happens once), then any saved view, then the items'
		// center, and last the saved center from preferences.
		if(mapActivity instanceof FavoriteRouteMapActivity && startLatitude != 0 && startLongitude != 0 && startZoom != 0){
			moveCamera(new LatLng(startLatitude, startLongitude), startZoom);
		}
		else if(mapActivity.mapItems != null && mapActivity.mapItems.size() > 0 && mapActivity.needMapCenter){
			mapActivity.needMapCenter = false;
			moveToCurrentPoint();			
		} else if(startLatitude != 0 && startLongitude != 0 && startZoom != 0){
			moveCamera(new LatLng(startLatitude, startLongitude), startZoom);
		}
		else if(mapActivity.mapItems != null && mapActivity.mapItems.size() > 0 && googleMap != null){
			moveToCurrentPoint();
		}
		else {
			moveToSavedCenter();
		}
	}
	
	protected void saveCameraState(){
		if(googleMap != null){
			// Stored as floats, and the zoom is cut to an int, e.g. 13.7 is saved as 13.
			preferences.saveFloatPreferences("last_latitude", (float)googleMap.getCameraPosition().target.latitude);
			preferences.saveFloatPreferences("last_longitude", (float)googleMap.getCameraPosition().target.longitude);
			preferences.saveIntPreferences("last_zoom", (int)googleMap.getCameraPosition().zoom);
		}
	}
	
	public void moveToCurrentPoint(){
		if(mapActivity.mapItems != null && mapActivity.mapItems.size() > 0 && googleMap != null){
			// The bounds center holds the coordinates, and its altitude value is used as the zoom
			// level.
			GeoPoint point = mapActivity.getBoundsCenter();
			double startLatitude = point.getLatitude();
			double startLongitude = point.getLongitude();
			moveCamera(new LatLng(startLatitude, startLongitude), point.getAltitude());
		} else {
			moveToSavedCenter();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "onActivityCreated");
		
		mainLayout = (RelativeLayout) fragmentView.findViewById(R.id.map_fragment_google_main);
		
		final LinearLayout tipLayout = (LinearLayout) fragmentView.findViewById(R.id.editable_map_tip_layout);
		preferences = new MyPreferencesManager(getActivity());
		// The tip stays visible until its close button stores 1 under this key.
		int editableMapTip = preferences.loadIntPreferences("editable_map_tip");
		if (editableMapTip == 0) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		Button closeButton = (Button) fragmentView.findViewById(R.id.editable_map_tip_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences.saveIntPreferences("editable_map_tip", 1);
				tipLayout.setVisibility(View.GONE);
			}
		});

		// mapView.onCreate must run before getMap, and configureMap needs the resulting googleMap. A
		// retained fragment's MapView from the previous activity is destroyed before it is replaced.
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = (MapView) fragmentView.findViewById(R.id.map_fragment_mymap);
		mapView.onCreate(savedInstanceState);
		googleMap = mapView.getMap();
		configureMap();
		showRouteDistance();
		resetMapSettings();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");

		// The cast throws ClassCastException if the host activity is not a BaseMapActivity.
		mapActivity = (BaseMapActivity) activity;
		markerIconFactory = new MarkerIconHelper(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.info("Start MyMapFragment");
		
		// An analytics event is sent each time the view is created.
		tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(mapActivity);
		tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
	            "map", 
	            "online map", 
	            "loads", 
	            null).build());
		
		// A retained view may still be attached to the old container, so it is detached before the
		// layout is inflated.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
		}
		
		try {
			fragmentView = inflater.inflate(R.layout.map_fragment,
					container, false);
		} catch (InflateException e) {
			// If inflation fails, fragmentView keeps its earlier value, which may be null.
			logger.log(Level.SEVERE, "InflateException", e);
		}

		// The fragment and its fields survive a configuration change, which is why
		// onActivityCreated destroys the earlier MapView.
		setRetainInstance(true);
		return fragmentView;
	}

	public void onDestroy() {
		// The MapView must get the lifecycle call; clearing the field stops onActivityCreated from
		// destroying it a second time.
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (supportMapFragment != null && getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
		    try {
		    	getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
		    	supportMapFragment = null;
		    	logger.info("supportMapFragment removed");
		    } catch (Exception ex) {
		    	logger.log(Level.SEVERE, "Unknown exception", ex);
		    }
		}

		// Detaches the view so that the retained instance can attach it to a new container later.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
			logger.info("fragmentView removed");
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
		// Passes the low-memory signal on, as MapView needs every lifecycle call.
		mapView.onLowMemory();
	}

	public void onMarkerDrag(Marker marker) {
	}

	public void onMarkerDragEnd(Marker marker) {
	}

	public void onMarkerDragStart(Marker marker) {
	}

	public void onPause() {
		mapView.onPause();
		super.onPause();
		Log.d(tag, "onPause");
		// The camera is saved before the map is cleared, so onResume can restore it.
		saveCameraState();
		if (googleMap != null) {
			googleMap.clear();
			Log.d(tag, "map.setMyLocationEnabled(false)");
			// Location updates stop while paused; onResume turns them back on.
			googleMap.setMyLocationEnabled(false);
		}

		reset();
	}

	public void onResume() {
		mapView.onResume();
		super.onResume();
		Log.d(tag, "onResume");
		// Markers are reloaded before the camera is restored, because restoreCameraState looks at
		// mapItems.
		reloadMarkers();
		restoreCameraState();
		if(googleMap != null){
			googleMap.setMyLocationEnabled(true);
			// Traffic is on only when the stored value is exactly 1.
			if (preferences.loadIntPreferences("map_is_traffic_on") == 1) {
				googleMap.setTrafficEnabled(true);
			} else {
				googleMap.setTrafficEnabled(false);
			}
			applyMapType();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// Puts one constant string entry into the bundle before the superclass saves its own
		// state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
		
	}
}
