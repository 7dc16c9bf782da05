// Stand-in for Google Play services LocationServices (not served): the fused last location is the
// newest last known fix of the Android LocationManager's providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
  public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>();

  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
    @Override
    public Location getLastLocation(GoogleApiClient client) {
      LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
      Location newest = null;
      for (String provider : manager.getAllProviders()) {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      }
      return newest;
    }
  };

  private LocationServices() {
  }
}
