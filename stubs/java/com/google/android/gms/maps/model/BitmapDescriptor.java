// Stand-in for Google Maps BitmapDescriptor (Play services, not served): a marker image, which the
// map stand-in never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  BitmapDescriptor() {
  }
}
