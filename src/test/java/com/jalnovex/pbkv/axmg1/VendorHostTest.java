/*
 * Checks that the licence request and the log uploads reach the vendor server only while its host
 * name resolves. A VendorServer on port 80 counts refused licence requests and records uploaded
 * bodies by path. start stores a due licence, builds the activity and checks the stored flags
 * survive the refusal. Pausing uploads scraplog.log and weblog.log and deletes them, while with
 * the hosts file emptied a second run leaves the count, the uploads and both files untouched.
 */
package com.jalnovex.pbkv.axmg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.fenmevex.stubs.VendorServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The pom's surefire argLine sets jdk.net.hosts.file to target/test-classes/hosts (mapping the
 * vendor host to loopback) and turns off the name caches, so emptying that file makes
 * the host unresolvable at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorHostTest {

	/**
	 * Overwrites any earlier content, so after each call the file holds exactly text.
	 */
	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** Starts the app on stored flags (licence due) and checks they are what it runs on. */
	private static ActivityController<MainActivity> start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit()
				.putBoolean("func_zoom", true).putBoolean("func_qrcode", false).putLong("cert_nextdatetime", 0).commit();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(CertInfo.instance.func_zoom);
		assertFalse(CertInfo.instance.func_qrcode);
		assertEquals(0, CertInfo.instance.cert_nextdatetime);
		return app;
	}

	@Test
	public void licenceRefusedAndLogsUploadedOnlyWhileVendorHostResolves() throws Exception {
		File hosts = new File(System.getProperty("jdk.net.hosts.file"));
		// Listens on port 80; the finally block stops it and restores the hosts line however the
		// test ends.
		VendorServer server = new VendorServer().start(80);
		try {
			ActivityController<MainActivity> app = start();
			// The due licence made setup send one request, which the server refused.
			assertEquals(1, server.refusedCerts.get());
			File scrap = new File(app.get().getFilesDir(), "scraplog.log");
			File web = new File(app.get().getFilesDir(), "weblog.log");
			write(scrap, "scrap 1\n");
			write(web, "web 1\n");
			app.pause();
			assertEquals("scrap 1\n", server.uploads.get("/auth/scraplog.do"));
			assertEquals("web 1\n", server.uploads.get("/auth/weblog.do"));
			assertFalse(scrap.exists() || web.exists());

			// An empty hosts file leaves the vendor host unresolvable from the next lookup on.
			write(hosts, "");
			app = start();
			write(scrap, "scrap 2\n");
			write(web, "web 2\n");
			app.pause();
			// Still one refusal, the same uploads as before, and both log files kept in place.
			assertEquals(1, server.refusedCerts.get());
			assertEquals("scrap 1\n", server.uploads.get("/auth/scraplog.do"));
			assertEquals("web 1\n", server.uploads.get("/auth/weblog.do"));
			assertTrue(scrap.exists() && web.exists());
		} finally {
			write(hosts, "127.0.0.1 apps.vendor.example\n");
			server.stop();
		}
	}
}
