/*
 * Robolectric test that drives MainActivity through create, start and resume, then idles the main
 * looper so posted work runs. It prints the object tree, renders the decor view to a PNG and
 * checks the application name and two objects of the shown document. NATIVE graphics mode lets the
 * drawing produce real pixels.
 */
package com.jalnovex.pbkv.axmg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (create, start, resume), prints the application's name and the
 * UI objects of the shown document, and saves a picture of the window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted to the main looper, such as the root.load that MOMLView.loadApplication
		// posts. Before this the root holds no document.
		shadowOf(Looper.getMainLooper()).idle();
		UIViewHost root = activity.getMomlView().getRoot();
		System.out.println("application: " + root.runScript("application.name"));
		print(root);
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out by setup.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// A relative path, resolved against the test's working directory.
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MOMLContext context = activity.getMomlView().getMomlContext();
		assertEquals("Jalnovex", context.getApplicationName());
		assertNotNull(context.findObject("root.webView"));
		assertEquals("Share", context.findObject("root.shareBtn").getAttrValue("text"));
	}

	private static void print(UIViewHost host) {
		// Depth-first: each host prints before its children, as a tab-separated line of full id,
		// element name and text attribute.
		System.out.println(host.getFullId() + "\t" + host.uiElement.getName() + "\t" + host.getAttrValue("text"));
		for (UIViewHost child : host.getChildHosts()) {
			print(child);
		}
	}
}
