// Stand-in for Google Maps Marker (Play services, not served): keeps the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {
  private final MarkerOptions options;

  public Marker(MarkerOptions options) {
    this.options = options;
  }

  public LatLng getPosition() {
    return options.getPosition();
  }

  /** The map draws nothing, so the icon is not kept. */
  public void setIcon(BitmapDescriptor icon) {
  }
}
