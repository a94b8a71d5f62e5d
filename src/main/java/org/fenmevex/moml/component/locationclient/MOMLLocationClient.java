/*
 * Wraps a Google Play services fused-location client and forwards each fix to the Android
 * LocationListener passed in. startPeriodicUpdates requests updates at once if the client is
 * connected; otherwise it connects, and onConnected makes the request. If no fix has arrived 3
 * seconds after connecting, the last known location is delivered instead. stopPeriodicUpdates
 * clears the flags, removes updates and disconnects. The callbacks and the delayed check
 * coordinate through the boolean flags.
 */
package org.fenmevex.moml.component.locationclient;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class MOMLLocationClient implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private GoogleApiClient client;
	private LocationRequest mLocationRequest;
	boolean mUpdatesRequested = false;
	/**
	 * True between startPeriodicUpdates and stopPeriodicUpdates. onConnected only requests updates
	 * while this is set.
	 */
	boolean mPeriodicUpdateRunning = false;
	/**
	 * Set by any delivered fix. It stops the 3-second fallback from sending a stale location once
	 * a real fix has arrived.
	 */
	boolean mLocationUpdated = false;
	private Context context; 
	public static void init() {
	}
	
	android.location.LocationListener mLocationListener;
	public MOMLLocationClient(Context context, android.location.LocationListener locationListener) {
		this.context = context;
		// Asks for high-accuracy fixes about every 5000 ms, but accepts them as often as every
		// 1000 ms.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1000);
		mUpdatesRequested = false;
		client = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mLocationListener = locationListener;
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("MOML", "MOMLLocation connection Failed " + connectionResult.toString());
	}

	@Override
	public void onConnected(Bundle connectedHint) {
		if (mPeriodicUpdateRunning) {
			LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, this); 
	          // Fallback: after 3000 ms, if updates are still running and no fix has come in, the
	          // cached last location is passed through onLocationChanged. That path also sets
	          // mLocationUpdated.
	          new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mPeriodicUpdateRunning && !mLocationUpdated) {
							if (client.isConnected()) {
	    		                Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(client);
	    		                if (mCurrentLocation != null) {
	    		                	Log.d("MOML", "MOMLLocation using last location.");
	    		                	onLocationChanged(mCurrentLocation);
	    		                } else {
	    		                	Log.d("MOML", "MOMLLocation last location is null.");
	    		                }
	    		            } else {
	    		            	Log.d("MOML", "MOMLLocation service is not connected.");
	    		            }
						}
					}
		          }, 3000);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("MOML", "MOMLLocation connection suspended " + cause);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The flag is set even when no listener was given, so the fallback still stands down.
		mLocationUpdated = true;
		if (mLocationListener != null)
			mLocationListener.onLocationChanged(location);
	}
	
	public void startPeriodicUpdates() {
		mPeriodicUpdateRunning = true;
		if (client.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, this);
        } else {
            // The request is made later, in onConnected, which checks mPeriodicUpdateRunning set
            // just above.
            client.connect();
        }
	}
	
	public void stopPeriodicUpdates() {
		mPeriodicUpdateRunning = false;
		// Reset so that the next start gets its own 3-second fallback.
		mLocationUpdated = false;
		if (client.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(client, this); 
            client.disconnect();
        }
	}
}
