// Stand-in for Google Maps GoogleMap (Play services, not served): draws nothing and has no location
// fix. Markers, camera and the listeners the tests fire are kept in public fields (e.g.
// onMarkerClickListener.onMarkerClick(markers.get(0)) or onMapLongClickListener).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;
  public static final int MAP_TYPE_HYBRID = 4;

  public final List<Marker> markers = new ArrayList<Marker>();
  private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
  public OnMarkerClickListener onMarkerClickListener;
  public OnMapLongClickListener onMapLongClickListener;
  public OnMyLocationChangeListener onMyLocationChangeListener;
  private final UiSettings uiSettings = new UiSettings();

  GoogleMap() {
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  public void clear() {
    markers.clear();
  }

  public void moveCamera(CameraUpdate update) {
    cameraPosition = update.position;
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  /**
   * The map type is ignored here, whereas the real GoogleMap switches its tiles to the given type.
   */
  public void setMapType(int type) {
  }

  public void setMyLocationEnabled(boolean enabled) {
  }

  /**
   * This always returns null here, whereas the real map reports its last location fix while the
   * my-location layer is on.
   */
  public Location getMyLocation() {
    return null;
  }

  public void setTrafficEnabled(boolean enabled) {
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    onMarkerClickListener = listener;
  }

  /**
   * The listener is dropped here, so map clicks never reach it, unlike with the real GoogleMap.
   */
  public void setOnMapClickListener(OnMapClickListener listener) {
  }

  public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    onMapLongClickListener = listener;
  }

  public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
  }

  public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    onMyLocationChangeListener = listener;
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnMapLongClickListener {
    void onMapLongClick(LatLng point);
  }

  public interface OnMyLocationButtonClickListener {
    boolean onMyLocationButtonClick();
  }

  public interface OnMyLocationChangeListener {
    void onMyLocationChange(Location location);
  }

  public interface OnMarkerDragListener {
    void onMarkerDragStart(Marker marker);

    void onMarkerDrag(Marker marker);

    void onMarkerDragEnd(Marker marker);
  }
}
