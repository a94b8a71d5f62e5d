package com.jalnovex.pbkv.axmg1.callback;

import android.util.Log;

import org.jboss.aerogear.android.core.Callback;
import org.jboss.aerogear.android.unifiedpush.metrics.UnifiedPushMetricsMessage;

/**
 * Logs whether the push server took the metrics of an opened message.
 */
public class MetricsCallback implements Callback<UnifiedPushMetricsMessage> {
	private static final String TAG = MetricsCallback.class.getSimpleName();

	@Override
	public void onSuccess(UnifiedPushMetricsMessage data) {
		Log.d(TAG, "metrics sent: " + data.getMessageId());
	}

	@Override
	public void onFailure(Exception e) {
		Log.e(TAG, "metrics failed", e);
	}
}
