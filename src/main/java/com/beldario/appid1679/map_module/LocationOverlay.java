/*
 * Draws the device position on a mapsforge map as a marker bitmap with a translucent accuracy
 * circle, fed by platform LocationManager updates from the GPS and network providers.
 * requestLocation starts updates, or asks for fine location permission, with the grant arriving
 * through onRequestPermissionsResult. Each fix in onLocationChanged moves the marker and circle,
 * may recenter the map, and requests a redraw. The flags, the last fix and drawing share the
 * object lock, so a fix is never applied halfway through a draw.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidSupportUtil;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

public class LocationOverlay extends Layer implements LocationListener, ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Tags the permission request so onRequestPermissionsResult reacts only to its own answer; the
	 * activity has to forward its permission results to this layer for that method to run.
	 */
	private final byte	permissionRequestCode	= 10;
	/**
	 * One shared factory builds the default paints and colors in the static helpers below.
	 */
	private static final GraphicFactory	graphicFactory	= AndroidGraphicFactory.INSTANCE;
	private final Activity				activity;
	private final Circle				accuracyCircle;
	/**
	 * One-shot flag, cleared by the first fix that recenters the map.
	 */
	private boolean						centerOnNextFix;
	private Location					lastLocation;
	private final LocationManager		locationManager;
	private final Marker				marker;
	private final MapViewPosition		mapPosition;
	/**
	 * Zero time and distance ask each provider for every fix it produces, however little the
	 * device moved.
	 */
	private float						minDistance		= 0.0f;
	private long						minTime			= 0;
	/**
	 * True only while at least one provider is registered; it gates drawing and the removeUpdates
	 * call.
	 */
	private boolean						updatesActive;
	private boolean keepCentered;

	/**
	 * @param activity
	 *             the map activity.
	 * @param mapViewPosition
	 *             the map view position object.
	 * @param bitmap
	 *             the location marker.
	 */
	public LocationOverlay(Activity activity, MapViewPosition mapViewPosition, Bitmap bitmap) {
		this(activity, mapViewPosition, bitmap, defaultFillPaint(), defaultStrokePaint());
	}

	/**
	 * @param activity
	 *             the map activity.
	 * @param mapViewPosition
	 *             the map view position object.
	 * @param bitmap
	 *             the location marker.
	 * @param accuracyFillPaint
	 *             the fill paint for the accuracy circle.
	 * @param accuracyStrokePaint
	 *             the stroke paint for the accuracy circle.
	 */
	public LocationOverlay(Activity activity, MapViewPosition mapViewPosition, Bitmap bitmap,
			Paint accuracyFillPaint, Paint accuracyStrokePaint) {
		super();
		this.activity = activity;
		this.mapPosition = mapViewPosition;
		this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Marker and circle start with no position and a radius of zero; onLocationChanged gives
		// them both on each fix.
		this.marker = new Marker(null, bitmap, 0, 0);
		this.accuracyCircle = new Circle(null, 0, accuracyFillPaint, accuracyStrokePaint);
	}

	private static Paint createPaint(int color, int strokeWidth, Style style) {
		Paint paint = graphicFactory.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	private static Paint defaultFillPaint() {
		// Arguments are alpha, red, green, blue, so the fill is blue at alpha 48 of 255, mostly
		// see-through.
		return createPaint(graphicFactory.createColor(48, 0, 0, 255), 0, Style.FILL);
	}

	private static Paint defaultStrokePaint() {
		// Outline in the same blue at alpha 160, drawn 2 pixels wide.
		return createPaint(graphicFactory.createColor(160, 0, 0, 255), 2, Style.STROKE);
	}

	/**
	 * Converts a {@link Location} to a {@link LatLong}.
	 * 
	 * @param location
	 *            the Location object.
	 * @return a new LatLong object
	 */
	public static LatLong toLatLong(Location location) {
		return new LatLong(location.getLatitude(), location.getLongitude(), true);
	}

	/**
	 * Starts location updates, asking for the location permission first where needed.
	 */
	private synchronized void requestLocation() {
		// When the runtime check reports that no request is needed, updates start at once;
		// otherwise the system dialog opens and startLocationUpdates runs later from
		// onRequestPermissionsResult.
		if(!AndroidSupportUtil.runtimePermissionRequiredForAccessFineLocation(this.activity)){
			startLocationUpdates();
		}else{
			ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, permissionRequestCode);
		}
	}

	private void startLocationUpdates() {
		// Dropping any earlier registration first keeps this listener from being registered twice
		// when the method runs again.
		stopLocationUpdates();
		// The circle and marker are drawn through this layer, not added to the map, so they take
		// this layer's display model, which exists once the layer is on a map.
		this.accuracyCircle.setDisplayModel(this.displayModel);
		this.marker.setDisplayModel(this.displayModel);
		boolean providerFound = false;
		// Only enabled providers are listed, and of those only GPS and network are registered; a
		// passive or other provider is skipped.
		for (String provider : this.locationManager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
				// Either fine or coarse permission is enough; with neither, the method returns
				// before updatesActive is set, so it stays false from the stop call above.
				if(ActivityCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION")!=PackageManager.PERMISSION_GRANTED&&
						ActivityCompat.checkSelfPermission(this.activity,"android.permission.ACCESS_COARSE_LOCATION")!=PackageManager.PERMISSION_GRANTED){
					return;
				}
				this.locationManager.requestLocationUpdates(provider, this.minTime, this.minDistance, this);
				providerFound = true;
			}
		}
		// With no GPS or network provider enabled, updates stay off and draw shows nothing.
		this.updatesActive = providerFound;
	}

	public synchronized void stopLocationUpdates() {
		if (this.updatesActive) {
			this.updatesActive = false;
			// The flag is cleared before removal, so a permission check or removeUpdates that
			// throws still leaves the overlay inactive.
			try{
				if(ActivityCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED||
						ActivityCompat.checkSelfPermission(this.activity,"android.permission.ACCESS_COARSE_LOCATION")==PackageManager.PERMISSION_GRANTED){
					this.locationManager.removeUpdates(this);
				}

			}catch(RuntimeException ignored){

			}

		}

	}

	/**
	 * @param centerOnNextFix whether to center the map on next available location fix.
	 */
	public synchronized void setCenterOnNextFix(boolean centerOnNextFix) {
		// Updates restart on every call, whatever the argument, and the flag is set under the same
		// lock that onLocationChanged takes.
		requestLocation();
		this.centerOnNextFix = centerOnNextFix;
	}

	/**
	 * @return the most recently received location fix (may be null).
	 */
	public synchronized Location getLastFix() {
		return this.lastLocation;
	}

	/**
	 * Whether the map should be re-centered on every location fix.
	 *
	 * @param keepCentered true to keep the map centered on the location
     */
	public synchronized void setKeepCentered(boolean keepCentered){
		this.keepCentered = keepCentered;
	}
	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		// Nothing is drawn while updates are off, even when an earlier fix is stored.
		if (this.updatesActive) {
			this.accuracyCircle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
			this.marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the marker's resources; the circle holds only paints.
		this.marker.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			this.lastLocation = location;
			LatLong latLong = toLatLong(location);
			this.marker.setLatLong(latLong);
			this.accuracyCircle.setLatLong(latLong);
			// Location.getAccuracy returns 0 when no accuracy is known, so a 40 metre radius is
			// used then; a fix reporting 12.5 draws a 12.5 metre circle.
			if (location.getAccuracy() != 0) {
				this.accuracyCircle.setRadius(location.getAccuracy());
			}else {
				this.accuracyCircle.setRadius(40);
			}

			// With keepCentered set, every fix recenters the map; centerOnNextFix is cleared here
			// in either case.
			if (this.centerOnNextFix||this.keepCentered) {
				this.centerOnNextFix = false;
				this.mapPosition.setCenter(latLong);
			}
			// Triggers draw so the moved marker and circle appear.
			requestRedraw();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// A provider turning on or off re-runs the permission check and registration against the
		// current set of enabled providers.
		requestLocation();
	}

	@Override
	public void onProviderEnabled(String provider) {
		requestLocation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Updates start only for this overlay's request code and only when every requested
		// permission was granted; a denial leaves the overlay inactive.
		if(this.permissionRequestCode == requestCode && AndroidSupportUtil.verifyPermissions(grantResults)) {
			startLocationUpdates();
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// do nothing
	}
}
