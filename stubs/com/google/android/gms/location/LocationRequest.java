// Stand-in for Google Play services' LocationRequest (not served here). Only the fastest interval is
// used (as the platform's minimum time between fixes); every request is served by GPS.
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	long fastestInterval;

	public static LocationRequest create() { return new LocationRequest(); }
	public LocationRequest setInterval(long millis) { return this; }
	public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
	public LocationRequest setPriority(int priority) { return this; }
}
