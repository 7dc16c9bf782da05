/*
 * Gives a best-effort current location. The constructor connects a Google Play services API
 * client, and getCurrentLocation prefers its fused last location, then falls back to the platform
 * LocationManager's last known fix from GPS, then network, then passive. startPeriodicUpdates
 * registers one listener with the platform manager for network and GPS fixes every three seconds,
 * and stopPeriodicUpdates removes it. onConnected starts those updates when startUpdatesOnConnect
 * is set, and disconnect releases the client.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.Helper;

import java.util.logging.Logger;

public class MyLocationManager  implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Checked when the client connects; if true, periodic updates start then.
	 */
	boolean startUpdatesOnConnect = false;
	protected GoogleApiClient apiClient;
	LocationManager locationManager; 
	private LocationListener locationListener;
	Logger logger= Helper.getMyLog(AddressFragment.class.getName());
	private Context context;
	final String logTag = "MyLocationManager";
	
	public MyLocationManager(Context context, String tag) {
		this.context = context;
		
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		
		apiClient = new GoogleApiClient.Builder(this.context)
	        .addApi(LocationServices.API)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
            .build();
		// Connection finishes asynchronously, so isConnected stays false until onConnected runs.
		apiClient.connect();
	}
	
	/**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean isPlayServicesAvailable() {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d("LocationSample", context.getString(R.string.play_services_available));
            return true;

        // Google Play services was not available for some reason
        } else {
            Log.d("LocationSample", context.getString(R.string.play_services_unavailable));
            return false;
        }
    }
	
	public void disconnect() {
		// Safe to call whether or not the connection succeeded; the client exists from
		// construction on.
		if (apiClient!=null)
			apiClient.disconnect();
	}
	
	public Location getCurrentLocation() {
		Location currentLocation = null;
		// The fused location is tried only with Play services present and the client connected; a
		// call made right after construction usually gets the platform fallback instead.
		if (isPlayServicesAvailable() && apiClient.isConnected()) {
			Log.d(logTag, "servicesConnected()");
			currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			// A null fused location falls through to the platform providers rather than being
			// returned.
			if (currentLocation != null) {
				Log.d(logTag, "currentLocation= "+currentLocation);
				return currentLocation;
			}
		}
		
		if (locationManager!=null) {
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
	        // With all three providers off, the method returns null.
	        if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled) { 
	        	// no provider is enabled
	        	Log.d(logTag, "!isGPSEnabled && !isNetworkEnabled");
	        } else {
	        	// try GPS first, then network, then passive
	        	if(isGPSEnabled) {
	                if (locationManager != null) {
	    	        	Log.d(logTag, "GPS Enabled");
	                	currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                }
	        	}
	        	if (isNetworkEnabled) {
	            	Log.d(logTag, "Network Enabled");
	                // Network is read only when GPS gave no fix, so GPS wins when both hold a last
	                // known location.
	                if (currentLocation == null && locationManager != null) {
	                	currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                }
	            }
	        	// Passive is the last resort, used only when GPS and network both gave nothing.
	        	if (isPassiveEnabled && currentLocation==null) {
	            	Log.d(logTag, "Passive Enabled");
	                if (locationManager != null) {
	                	currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	                }
	            }
	        }
		}
		
		// Null when no source had a last known fix.
		return currentLocation;
		
	}
	
	public void startPeriodicUpdates() {	
		Log.d(logTag, "startPeriodicUpdates");
		// The listener is created once and reused, so stopPeriodicUpdates removes every
		// registration made through it.
		if (locationListener==null)	
			locationListener = new LocationListener () {             
	            public void onLocationChanged(Location location) {
	
	            }
	            public void onStatusChanged(String provider, int status, Bundle extras) {
	            }   
	
	            public void onProviderEnabled(String provider) {
	            }
	            public void onProviderDisabled(String provider) {
	            }
	        };		
		if (locationManager!=null) {
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        if(isNetworkEnabled) {
	        	// 1000*3 is a minimum of 3000 ms between fixes, and a distance of 0 reports fixes
	        	// however little the device moved.
	        	locationManager .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*3, 0, locationListener);
	        }
	        if(isGPSEnabled) {
	        	// GPS is registered with the same listener and interval, so fixes from both
	        	// providers arrive at one listener.
	        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*3, 0, locationListener);
	        }			
		}
	}
	
	public void stopPeriodicUpdates() {
		Log.d(logTag, "stopPeriodicUpdates");
		// No listener means startPeriodicUpdates never ran, so there is nothing to remove.
		if (locationListener!=null)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d(logTag, "onConnected");
        if (startUpdatesOnConnect) {
        	startPeriodicUpdates();
        }
    }
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failed connection is only logged; getCurrentLocation keeps using the platform
		// providers because the client never reports connected.
		Log.d(logTag, "onConnectionFailed");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
}
