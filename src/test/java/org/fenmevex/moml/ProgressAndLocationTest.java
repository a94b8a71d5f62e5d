/*
 * Two checks of framework parts outside scripting. The first builds a progress bar inside a MOML
 * element and records its drawing through a Canvas subclass. The second feeds MOMLLocationClient
 * from the shadow location manager while the clock is advanced by hand. Each test builds the
 * activity with start, which idles the main looper first.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalnovex.pbkv.axmg1.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.component.locationclient.MOMLLocationClient;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseProgressBar;
import org.fenmevex.moml.framework.pub.ui.MOMLUISeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ProgressAndLocationTest {
	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Each style draws its own background over the element and its progress image, tinted, over the progress part. */
	@Test
	public void progressBarInElement() {
		// The share button element serves as host for the progress bar.
		UIViewHost host = start().getMomlView().getMomlContext().findObject("root.shareBtn");
		final PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		// Each row is a style (null for the default), then the expected first pixel of the
		// background image and of the progress image, as ARGB hex.
		String[][] styles = { { null, "ff114411", "ff33cc33" }, { "ios", "ffccccdd", "ff3366ff" } };
		for (String[] style : styles) {
			new MOMLUIBaseProgressBar(host, style[0]).setProgressColorFilter(Color.RED);
			// The bar adds itself as the host's last child, with the seek bar as that child's
			// first view.
			MOMLUISeekBar seek = (MOMLUISeekBar) ((ViewGroup) host.getChildAt(host.getChildCount() - 1)).getChildAt(0);
			// Half progress on a 100 px wide bar gives a 50x10 progress image beside the 100x10
			// background.
			seek.progress = 0.5f;
			seek.layout(0, 0, 100, 10);
			final List<String> drawn = new ArrayList<String>();
			// Records every drawBitmap call instead of drawing it: the bitmap's top-left pixel in
			// hex, the destination size, and "red" when the paint carries a filter equal to the
			// red SRC_IN one.
			seek.draw(new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
					drawn.add(Integer.toHexString(bitmap.getPixel(0, 0)) + " " + dst.width() + "x" + dst.height()
							+ (paint != null && red.equals(paint.getColorFilter()) ? " red" : ""));
				}
			});
			assertEquals("[" + style[1] + " 100x10, " + style[2] + " 50x10 red]", drawn.toString());
		}
	}

	/** Fixes reach the listener; the last known fix stands in after 3 s without one, but not after a fix; none after stop, which may come twice. */
	@Test
	public void locationClient() {
		MainActivity activity = start();
		ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1));
		final List<Double> got = new ArrayList<Double>();
		MOMLLocationClient client = new MOMLLocationClient(activity, location -> got.add(location.getLatitude()));
		client.startPeriodicUpdates();
		// No fix arrives within 3 s, so the last known one, 1.0, is delivered.
		idle(3);
		gps.simulateLocation(fix(2));
		idle(0);
		client.stopPeriodicUpdates();
		// Fix 3 comes after stop and is not delivered.
		gps.simulateLocation(fix(3));
		idle(0);
		client.startPeriodicUpdates();
		idle(0);
		gps.simulateLocation(fix(4));
		// Fix 4 came before the 3 s passed, so the last known fix is not delivered again.
		idle(3);
		assertEquals("[1.0, 2.0, 4.0]", got.toString());
		client.stopPeriodicUpdates();
		// Stopping a second time must not throw.
		client.stopPeriodicUpdates();
	}

	/**
	 * idle(0) runs only the tasks already due, without moving the clock.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Only the latitude is set; it labels the fix in the delivered list.
	 */
	private static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		return location;
	}
}
