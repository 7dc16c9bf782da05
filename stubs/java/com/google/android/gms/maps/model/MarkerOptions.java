// Stand-in for Google Maps MarkerOptions (Play services, not served): keeps the position; the map
// draws nothing, so the icon is not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  private LatLng position;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    return this;
  }

  public LatLng getPosition() {
    return position;
  }
}
