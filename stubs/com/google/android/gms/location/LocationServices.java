// Stand-in for Google Play services' LocationServices (not served here): the fused location API
// hands on to android.location.LocationManager's GPS provider, fixes arriving on the main looper.
// As with the real API, a client that is not connected is refused with an IllegalStateException.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices
{
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi
	{
		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

		private static LocationManager manager(GoogleApiClient client)
		{
			if (!client.isConnected())
				throw new IllegalStateException("client not connected");
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
		{
			removeLocationUpdates(client, listener);
			android.location.LocationListener platform = listener::onLocationChanged;
			listeners.put(listener, platform);
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, platform, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
		{
			LocationManager manager = manager(client);
			android.location.LocationListener platform = listeners.remove(listener);
			if (platform != null)
				manager.removeUpdates(platform);
		}

		public Location getLastLocation(GoogleApiClient client)
		{
			return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
	}
}
