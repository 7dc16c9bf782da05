/*
 * Holds a route's start and end coordinates and wires three buttons to listeners. The start and
 * end buttons open single-choice chooser dialogs, whose listeners write back into the coordinate
 * fields; the go button calls startRoute. Coordinates can also be set from outside with
 * setStartCoordinates and setEndCoordinates, followed by setStartText and setEndText to label the
 * buttons. Once both points are non-zero, startRoute either returns them as a result to a
 * RoutingActivity or asks an EasyMapActivity to draw the route. Map borders and the map centre are
 * read from string preferences.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import java.math.BigDecimal;

public class RoutingHelper {
	final String logTag = "RoutingHelper";
	Context context;
	Button startPointButton;
	Button endPointButton;
	Button goButton;
	MyPreferencesManager preferences;
	MyLocationManager locationSource;
	/**
	 * Zero means "not chosen": startRoute shows a required-field alert while any one of these four
	 * is exactly 0.
	 */
	double startLatitude = 0, startLongitude = 0;
	double endLatitude = 0, endLongitude = 0;
	/**
	 * Holds the chooser dialog shown last by either chooser method; the choice listeners dismiss
	 * it after handling a tap.
	 */
	AlertDialog dialog;
	/**
	 * Selects the routing type that startRoute passes on: "car" when true, "foot" when false.
	 */
	boolean useCar;
	com.google.analytics.tracking.android.EasyTracker tracker;
	/**
	 * The constructor attaches click listeners straight away, so all three buttons must be
	 * non-null when it runs.
	 */
	public RoutingHelper(Context context,com.google.analytics.tracking.android.EasyTracker tracker, MyPreferencesManager preferences, MyLocationManager locationSource,
			boolean useCar, Button startPointButton, Button endPointButton, Button goButton) {
		this.context = context;
		this.tracker = tracker;
		this.startPointButton = startPointButton;
		this.endPointButton = endPointButton;
		this.preferences = preferences;
		this.locationSource = locationSource;
		this.useCar = useCar;
		this.goButton = goButton;
		setupStartPointButton();
		setupEndPointButton();
		setupGoButton();
	}
	
	/**
	 * The number goes through Double.toString so that rounding works on its decimal text, not on
	 * its binary value: 2.29445 becomes 2.2945 with HALF_UP. The result is a float, which keeps
	 * only about 7 significant digits.
	 */
	float roundTo(double number, int decimals){
	    return new BigDecimal(Double.toString(number)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private void setupEndPointButton() {
		endPointButton.setOnClickListener(new EndPointClickListener(this));
	}

	/**
	 * Returns false for a null location. An unset, empty or unparsable border string leaves that
	 * border at 0, so if no borders are stored the box is empty and every location is outside.
	 */
	boolean isInsideMap(Location location) {
		String leftS, bottomS, rightS, topS;
		if (location == null) {
			return false;
		}
		leftS = preferences.loadStringPreferences("map_border_left");
		bottomS = preferences.loadStringPreferences("map_border_bottom");
		rightS = preferences.loadStringPreferences("map_border_right");
		topS = preferences.loadStringPreferences("map_border_top");
		double left = 0, bottom = 0, right = 0, top = 0;
		if (leftS != null && !leftS.equals("")) {
			try {
				left = Double.parseDouble(leftS);
			} catch (NumberFormatException e) {

			}
		}
		if (bottomS != null && !bottomS.equals("")) {
			try {
				bottom = Double.parseDouble(bottomS);
			} catch (NumberFormatException e) {

			}
		}
		if (rightS != null && !rightS.equals("")) {
			try {
				right = Double.parseDouble(rightS);
			} catch (NumberFormatException e) {

			}
		}
		if (topS != null && !topS.equals("")) {
			try {
				top = Double.parseDouble(topS);
			} catch (NumberFormatException e) {

			}
		}
		// All comparisons are strict. With left 2.2, right 2.5, bottom 48.8 and top 49.0, the
		// point (48.85, 2.35) is inside, while a point lying exactly on any border is outside.
		if (left < location.getLongitude() && location.getLongitude() < right
				&& location.getLatitude() > bottom
				&& location.getLatitude() < top) {
			return true;
		} else {
			return false;
		}
	}

	private void setupStartPointButton() {
		startPointButton.setOnClickListener(new StartPointClickListener(this));
	}

	private void setupGoButton() {
		goButton.setOnClickListener(new GoClickListener(this));
	}

	// generate and show route
	final void startRoute() {
		String routingType;
		// The start point is checked before the end point, so when both are missing only the start
		// alert appears.
		if (startLatitude == 0 || startLongitude == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage("\"" + context.getString(R.string.routing_from)
					+ "\" - " + context.getString(R.string.field_is_required));

			alert.setPositiveButton(
					context.getString(R.string.default_ok),
					new RouteFromMissingDialogListener(this));
			alert.show();

		} else {
			if (endLatitude == 0 || endLongitude == 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage("\"" + context.getString(R.string.routing_to)
						+ "\" - " + context.getString(R.string.field_is_required));
				alert.setPositiveButton(
						context.getString(R.string.default_ok),
						new RouteToMissingDialogListener(this));
				alert.show();

			} else {
				Intent data = new Intent();
				data.putExtra("startLat", startLatitude);
				data.putExtra("startLng", startLongitude);
				data.putExtra("endLat", endLatitude);
				data.putExtra("endLng", endLongitude);
				if (useCar) {
					routingType = "car";
					tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "generate", "car", null).build());
				} else {
					routingType = "foot";
					tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "generate", "foot", null).build());
				}

				data.putExtra("routingType", routingType);
				// Under a RoutingActivity, the four coordinates and routingType are returned as a
				// RESULT_OK intent and the activity finishes. Under an EasyMapActivity, the route
				// is drawn in place and the right drawer is closed. For any other context, nothing
				// happens after the analytics event.
				if (context instanceof RoutingActivity) {
					RoutingActivity routingActivity = (RoutingActivity) context;
					routingActivity.setResult(Activity.RESULT_OK, data);
					routingActivity.finish();
				} else if (context instanceof EasyMapActivity) {
					((EasyMapActivity) context).showRoute(routingType, startLatitude,
							startLongitude, endLatitude, endLongitude);
					
					((EasyMapActivity)context).mDrawer.closeDrawer(Gravity.RIGHT);
				}

			}
		}
	}
	
	/**
	 * Item order fixes the indices StartPointChoiceListener branches on: 0 is my location, 1 is
	 * search, 2 is favorite. Passing -1 preselects nothing. Keeping the shown dialog in dialog
	 * lets the listener dismiss it.
	 */
	final void showStartPointChooser(){
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setSingleChoiceItems(new String[] {context.getString(R.string.routing_my_location), context.getString(R.string.default_search), 
				 context.getString(R.string.default_favorite)}, -1, new StartPointChoiceListener(this));
		dialog = adb.show();
	}
	
	/**
	 * Same items and indices as showStartPointChooser, but the taps go to EndPointChoiceListener.
	 */
	final void showEndPointChooser(){
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setSingleChoiceItems(new String[] {context.getString(R.string.routing_my_location), context.getString(R.string.default_search), 
				 context.getString(R.string.default_favorite)}, -1, new EndPointChoiceListener(this));
		dialog = adb.show();
	}
	
	/**
	 * An empty stored string gives 0. A non-numeric string makes Double.valueOf throw
	 * NumberFormatException.
	 */
	final double getCenterLatitude(){
		String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
		Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);
		if (!centerLatitudeString.equals("")) {
			return Double.valueOf(centerLatitudeString);
		} else {
			return 0;
		}
	}
	
	/**
	 * Same rules as getCenterLatitude, applied to the "longitude_center" preference.
	 */
	final double getCenterLongitude(){
		String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
		Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);
		if (!centerLongitudeString.equals("")) {
			return Double.valueOf(centerLongitudeString);
		} else {
			return 0;
		}
	}

	/**
	 * This only stores the values. setStartText reads these fields when it has no name, so call
	 * this method first.
	 */
	public void setStartCoordinates(double startLat, double startLng) {
		startLatitude = startLat;
		startLongitude = startLng;
	}

	/**
	 * A non-empty name is shown as given. Otherwise the stored coordinates are shown, each rounded
	 * to four decimals by roundTo.
	 */
	public void setStartText(String name) {
		if (name != null && !name.equals("")) {
			startPointButton.setText(name);
		} else {
			startPointButton.setText(roundTo(startLatitude, 4) + ", " + roundTo(startLongitude, 4));
		}
	}

	/**
	 * This only stores the values; call it before setEndText so that the coordinate fallback shows
	 * the new point.
	 */
	public void setEndCoordinates(double endLat, double endLng) {
		endLatitude = endLat;
		endLongitude = endLng;
	}

	/**
	 * Same rule as setStartText, applied to the end button and the end coordinates.
	 */
	public void setEndText(String name) {
		if (name != null && !name.equals("")) {
			endPointButton.setText(name);
		} else {
			endPointButton.setText(roundTo(endLatitude, 4) + ", " + roundTo(endLongitude, 4));
		}
	}

}
