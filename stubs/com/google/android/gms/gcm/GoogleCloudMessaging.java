// Stand-in for Google Play services' GoogleCloudMessaging (not served here), with the calls
// aerogear-android-push 2.2.1 makes: it hands out a registration token on this device instead of
// asking Google's service, and calls every received message "gcm".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private String token;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/** The same token until unregister. */
	public synchronized String register(String... senderIds) {
		if (token == null)
			token = UUID.randomUUID().toString().replace("-", "");
		return token;
	}

	public synchronized void unregister() {
		token = null;
	}

	public String getMessageType(Intent intent) {
		return "gcm";
	}
}
