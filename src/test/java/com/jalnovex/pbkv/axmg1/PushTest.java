/*
 * Tests push messaging against a PushServer that is started once per class on a free port. Its
 * URL, sender id and variant credentials are stored in the "cert" preferences before each activity
 * is built. Messages are injected as RECEIVE broadcasts: with the activity in front they land in
 * the root.info fields and a metrics request reaches the server, while a paused activity posts
 * notifications whose content intents reopen the app or open a link. Registration, metrics and
 * image downloads finish on other threads, so results are polled with await, which idles the main
 * looper between tries.
 */
package com.jalnovex.pbkv.axmg1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.stubs.PushServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Shared by every test of the class, from startServer to stopServer.
	 */
	private static PushServer server;
	private ActivityController<MainActivity> app;
	private MOMLUIObject root;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() then carries it into the preferences.
		server = new PushServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit()
				.putString("pushurl", server.url()).putString("senderid", "1234")
				.putString("variantid", "v1").putString("variantsecret", "s1")
				.putLong("cert_nextdatetime", Long.MAX_VALUE).commit();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		root = app.get().getMomlView().getRoot();
	}

	/**
	 * Calls c once, then up to 500 more times with a main-looper idle and a 10 ms sleep before
	 * each, about 5 s in all; null and Boolean.FALSE mean not ready, any other value is returned,
	 * and the assertion fails if the last call is still not ready.
	 */
	private static <T> T await(Callable<T> c) throws Exception {
		T v = c.call();
		for (int i = 0; i < 500 && (v == null || Boolean.FALSE.equals(v)); i++, v = c.call()) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(v == null || Boolean.FALSE.equals(v));
		return v;
	}

	/** A message as Google's service hands it to the app. */
	private static void push(String... keys) {
		// The category names the app's package so the broadcast reaches its receiver.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.jalnovex.pbkv.axmg1");
		// Arguments come as name, value pairs; an odd count makes keys[k + 1] run past the end of
		// the array.
		for (int k = 0; k < keys.length; k += 2)
			i.putExtra(keys[k], keys[k + 1]);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Returns the first posted notification whose text equals the given one, or null, which await
	 * treats as not posted yet; String.valueOf turns a missing text into "null".
	 */
	private static Notification posted(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				return n;
		return null;
	}

	@Test
	public void registersAtPushServerAndUnregisters() throws Exception {
		// register answers at once, but the token is stored only after the server replies, hence
		// the wait that follows.
		assertEquals("true", root.runScript("yooicpush.register()"));
		await(() -> !root.runScript("saveVariable.deviceToken").isEmpty());
		String token = root.runScript("saveVariable.deviceToken");
		assertTrue(server.devices.contains(token));
		assertEquals(token, root.runScript("yooicpush.getDeviceToken()"));
		root.runScript("yooicpush.unregister()");
		await(() -> root.runScript("saveVariable.deviceToken").isEmpty());
		assertFalse(server.devices.contains(token));
	}

	@Test
	public void messageInFrontReachesOnPushMsgAndSendsMetrics() throws Exception {
		push("alert", "hello", "aerogear-push-id", "m1", "ad", "ad7", "ig", "http://127.0.0.1/i.png", "pl", "http://127.0.0.1/l", "h", "head");
		// Advancing the looper clock by a second lets work posted with a delay of up to a second
		// run before the fields are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("hello", root.runScript("root.info.pushMsg.text"));
		assertEquals("ad7", root.runScript("root.info.pushAd.text"));
		assertEquals("http://127.0.0.1/i.png", root.runScript("root.info.pushImage.text"));
		assertEquals("http://127.0.0.1/l", root.runScript("root.info.pushLink.text"));
		assertEquals("head", root.runScript("root.info.pushHeader.text"));
		// Polls until the server has recorded the metrics request for message id m1.
		await(() -> server.received.contains("PUT /rest/registry/device/pushMessage/m1 "));
	}

	@Test
	public void messagesBehindPostNotificationsThatOpenTheAppOnce() throws Exception {
		// The launcher icon serves as a real PNG, sent by a local server on a free port.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/p.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		images.start();
		try {
			// Pausing makes the following messages go to notifications instead of the fields.
			app.pause();
			push("alert", "text only", "aerogear-push-id", "m2");
			Notification text = await(() -> posted("text only"));
			assertNull(text.extras.get(Notification.EXTRA_PICTURE));
			// Messages of the same second (of the real clock) share a notification id and replace each other.
			Thread.sleep(1000);
			push("alert", "with picture", "ig", "http://127.0.0.1:" + images.getAddress().getPort() + "/p.png");
			// The picture URL is downloaded and attached to the notification as a Bitmap.
			assertTrue(await(() -> posted("with picture")).extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);
			push("alert", "an ad", "ad", "ad1", "pl", "http://127.0.0.1/ad");
			// A message with an ad and a link gets a content intent that views the link rather
			// than opening the app.
			Intent link = shadowOf(await(() -> posted("an ad")).contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://127.0.0.1/ad", link.getDataString());
			assertEquals("channel_apps_client_01", posted("an ad").getChannelId());

			// Delivering the first notification's saved intent and resuming hands its text to the
			// fields.
			app.newIntent(shadowOf(text.contentIntent).getSavedIntent()).resume();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals("text only", root.runScript("root.info.pushMsg.text"));
			// Cleared so that the check after the second resume shows the message is not delivered
			// again.
			root.runScript("root.info.pushMsg.text = ''");
			// A pause while the vendor host does not resolve leaves the handed-over message alone.
			String hosts = System.getProperty("jdk.net.hosts.file");
			new FileOutputStream(hosts).close();
			try {
				app.pause();
			} finally {
				// Restored in finally so the vendor host resolves again for later tests even if
				// pause throws.
				FileOutputStream out = new FileOutputStream(hosts);
				out.write("127.0.0.1 apps.vendor.example\n".getBytes("UTF-8"));
				out.close();
			}
			app.resume();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals("", root.runScript("root.info.pushMsg.text"));
		} finally {
			// Stops the image server with no delay.
			images.stop(0);
		}
	}
}
