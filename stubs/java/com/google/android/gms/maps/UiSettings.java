// Stand-in for Google Maps UiSettings (Play services, not served): no map controls are drawn, so the
// switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
  UiSettings() {
  }

  public void setZoomControlsEnabled(boolean enabled) {
  }

  public void setIndoorLevelPickerEnabled(boolean enabled) {
  }

  public void setMapToolbarEnabled(boolean enabled) {
  }

  public void setMyLocationButtonEnabled(boolean enabled) {
  }
}
