/*
 * Robolectric tests that start MainActivity with chosen flags in SharedPreferences and drive its
 * script components through root.runScript. They check the intents, broadcasts and user variables
 * those scripts leave behind. start must run first in each test, since it sets app and root. crop
 * runs a blocking script on a worker thread and answers it from the test thread; touch feeds touch
 * events straight to a view.
 */
package com.jalnovex.pbkv.axmg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	private MainActivity app;
	private MOMLUIContainer root;

	private void start(boolean qrcode) {
		// commit writes synchronously, so the flags are in place before the activity is built.
		// func_qrcode decides whether a qrcode component exists, as the first and last tests
		// check.
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit()
				.putBoolean("func_qrcode", qrcode).putBoolean("func_share", false).putLong("cert_nextdatetime", Long.MAX_VALUE).commit();
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		root = app.getMomlView().getRoot();
	}

	@Test
	public void contactAddsScansAndSeesKeyboardHide() throws Exception {
		start(false);
		// With func_qrcode false, no qrcode component is registered.
		assertNull(app.getMomlView().getMomlContext().getComponent("qrcode"));
		root.runScript("contact.add('Kim', '010-1234-5678', 'TEL')");
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
		assertEquals("Kim", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("010-1234-5678", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// The 'TEL' argument is expected to arrive as the home phone type.
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, add.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
		root.runScript("contact.scanMedia('/pics/a.jpg')");
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The plain path from the script arrives as a file: URI in the scan broadcast.
		assertEquals("file:///pics/a.jpg", scan.getDataString());
		// userVariables is static, so the old value is removed to make the loop below wait for a
		// fresh one rather than one left by another test.
		MOMLContext.userVariables.remove("isKeyboardHide");
		root.runScript("contact.keyboardShown()");
		// Polls every 100 ms, up to 100 times (about ten seconds), until the flag appears.
		for (int i = 0; i < 100 && MOMLContext.userVariables.get("isKeyboardHide") == null; i++) Thread.sleep(100);
		assertEquals("true", MOMLContext.userVariables.get("isKeyboardHide"));
	}

	/**
	 * Runs crop.open on a thread of its own, which has no looper (ModalLooper waits on a monitor
	 * there), and answers it from the main thread once the thread waits.
	 */
	private String crop(final String script, int resultCode) throws Exception {
		// An array lets the anonymous thread hand the script's return value back to this method.
		final String[] out = new String[1];
		Thread t = new Thread() {
			public void run() {
				out[0] = root.runScript(script);
			}
		};
		t.start();
		while (t.isAlive() && (t.getState() != Thread.State.WAITING || shadowOf(app).peekNextStartedActivityForResult() == null)) Thread.sleep(10);
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		// Delivering the result releases the waiting script, so join can return.
		shadowOf(app).receiveResult(intent, resultCode, null);
		t.join();
		Uri output = intent.getParcelableExtra("output");
		// With RESULT_OK the script must return the output URI's path; with any other code it
		// returns "fail".
		assertEquals(resultCode == Activity.RESULT_OK ? output.getPath() : "fail", out[0]);
		// Packs outputX, aspectY and the output path, e.g. "300,1 <cache>/crop/<name>.jpeg", for
		// the caller to check.
		return intent.getIntExtra("outputX", 0) + "," + intent.getIntExtra("aspectY", 0) + " " + output.getPath();
	}

	@Test
	public void cropAnswersOutputPathOrFail() throws Exception {
		start(false);
		String crop = crop("crop.open('/pics/a.jpeg', 300, 200, 'square')", Activity.RESULT_OK);
		// Only the folder and the extension are checked, since the file name between them is not
		// fixed. The 'square' style is expected to give aspectY 1.
		assertEquals("300,1 " + app.getExternalCacheDir() + "/crop/", crop.substring(0, crop.lastIndexOf('/') + 1));
		assertEquals(".jpeg", crop.substring(crop.lastIndexOf('.')));
		// With no size or style and a cancelled result, only the "fail" answer inside crop is
		// checked.
		crop("crop.open('/pics/b.png')", Activity.RESULT_CANCELED);
	}

	private void touch(View view, int action, int x, int y) {
		// Each event uses down time 0 and meta state 0 and is dispatched straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void dragReportsOffsetsAndTapReportsZero() throws Exception {
		start(false);
		FileWriter w = new FileWriter(new File(app.getFilesDir(), "drag.xml"));
		// Written into getFilesDir so that 'storage:drag.xml' in the open call below finds it.
		// Both functions copy their arguments $1 and $2 into user variables.
		w.write("<MOML><DRAG id='drag' layout='0,0,200,200'/>"
				+ "<FUNCTION id='onDragMove'><ITEM cmd='userVariable.moveX = $1'/><ITEM cmd='userVariable.moveY = $2'/></FUNCTION>"
				+ "<FUNCTION id='onDragEnd'><ITEM cmd='userVariable.endX = $1'/><ITEM cmd='userVariable.endY = $2'/></FUNCTION></MOML>");
		w.close();
		root.runScript("root.open('storage:drag.xml')");
		// The DRAG object is a ViewGroup, and its first child receives the touches.
		View view = ((android.view.ViewGroup) app.getMomlView().getMomlContext().findObject("root.drag")).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, 40, 60);
		touch(view, MotionEvent.ACTION_MOVE, 100, 50);
		// Offsets are from the down point: 100 - 40 = 60 and 50 - 60 = -10.
		assertEquals("60,-10", root.runScript("userVariable.moveX") + "," + root.runScript("userVariable.moveY"));
		touch(view, MotionEvent.ACTION_UP, 100, 50);
		assertEquals("60,-10", root.runScript("userVariable.endX") + "," + root.runScript("userVariable.endY"));
		// touchX and touchY keep the down point (40, 60), and moveX keeps the last x offset, 60.
		assertEquals("40,60,60", root.runScript("root.drag.touchX") + "," + root.runScript("root.drag.touchY") + "," + root.runScript("root.drag.moveX"));
		// A down and up at the same point makes onDragEnd receive offsets 0,0.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEquals("0,0", root.runScript("userVariable.endX") + "," + root.runScript("userVariable.endY"));
	}

	@Test
	public void certFlagsAndQrCodeResult() {
		start(true);
		// Component results come back to runScript as strings.
		assertEquals("true,false", root.runScript("yooiccert.func_qrcode()") + "," + root.runScript("yooiccert.func_share()"));
		root.runScript("qrcode.scan()");
		Intent scan = shadowOf(app).getNextStartedActivityForResult().intent;
		// The SCAN_RESULT extra of the returned intent becomes qrcode.result.
		shadowOf(app).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://qr"));
		assertEquals("http://qr", root.runScript("qrcode.result"));
	}
}
