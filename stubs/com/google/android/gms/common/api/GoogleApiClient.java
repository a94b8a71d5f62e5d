// Stand-in for Google Play services' GoogleApiClient (not served here): "connects" to the device's own
// location service, reporting onConnected on the main looper as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient client;

		public Builder(Context context) { client = new GoogleApiClient(context); }
		public Builder addApi(Api api) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { client.callbacks = callbacks; return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
		public GoogleApiClient build() { return client; }
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks callbacks;
	private boolean connected;
	private final Runnable onConnect = new Runnable() {
		public void run() {
			connected = true;
			if (callbacks != null)
				callbacks.onConnected(null);
		}
	};

	GoogleApiClient(Context context) { this.context = context; }

	public Context getContext() { return context; }

	public void connect()
	{
		handler.removeCallbacks(onConnect);
		if (!connected)
			handler.post(onConnect);
	}

	public void disconnect()
	{
		handler.removeCallbacks(onConnect);
		connected = false;
	}

	public boolean isConnected() { return connected; }
}
