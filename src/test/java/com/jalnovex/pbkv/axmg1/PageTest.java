/*
 * Checks the main activity's page actions under Robolectric. Licence flags in the "cert"
 * preferences decide whether the share, scrap and copy buttons show. With those flags on, a page
 * loaded from app storage is shared through a chooser, scrapped to two JPEG files and copied to
 * the clipboard, also from the long-press web menu. Each test writes the preferences before
 * building the activity, which reads them during setup, and idles the main looper after each
 * action so posted work has run before anything is asserted. The shadow WebView supplies a
 * measured size and a frame so scraps get real dimensions.
 */
package com.jalnovex.pbkv.axmg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageTest.PageWebView.class)
public class PageTest {
	/** Robolectric's WebView has no engine: this one takes the frame it is given and holds a 320x1000 page. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * The real WebView this shadow belongs to; size and bounds are written onto it so its own
		 * getters report them.
		 */
		@RealObject
		WebView web;

		/**
		 * resolveSize keeps the 320x1000 page size unless the spec limits it: under EXACTLY 480
		 * the width becomes 480, under AT_MOST 200 it becomes 200, and an unspecified spec leaves
		 * 320.
		 */
		@Implementation
		protected void onMeasure(int w, int h) {
			// setMeasuredDimension is protected and final on View, so it is reached by reflection
			// on the real object.
			ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension",
					ClassParameter.from(int.class, View.resolveSize(320, w)), ClassParameter.from(int.class, View.resolveSize(1000, h)));
		}

		/**
		 * Storing the bounds straight on the view makes getWidth and getHeight follow every layout
		 * pass, which the scrap size checks below depend on.
		 */
		@Implementation
		protected boolean setFrame(int l, int t, int r, int b) {
			web.setLeft(l);
			web.setTop(t);
			web.setRight(r);
			web.setBottom(b);
			return true;
		}
	}

	private MainActivity app;

	/**
	 * Finds the MOML object by its dotted id, clicks its image view, then idles so the click's
	 * posted work, toasts included, has finished.
	 */
	private void tap(String id) {
		app.getMomlView().getMomlContext().findObject(id).getImgView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The toast check first proves the app reported a copy; only then is the first item of the
	 * primary clip read back as text.
	 */
	private String clip() {
		assertEquals(app.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String size(String jpeg) throws Exception {
		BufferedImage image = ImageIO.read(new File(jpeg));
		return image.getWidth() + "x" + image.getHeight();
	}

	/**
	 * Checks the frame layout visibility of each named object, giving the id as the failure
	 * message.
	 */
	private void assertButtons(int visibility, String... ids) {
		for (String id : ids) {
			assertEquals(id, visibility, app.getMomlView().getMomlContext().findObject(id).getFrameLayout().getVisibility());
		}
	}

	@Test
	public void licenceWithoutFeaturesHidesTheirButtons() {
		// All three feature flags off, with cert_nextdatetime at Long.MAX_VALUE rather than the 0
		// that VendorHostTest uses for a due licence.
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit().putBoolean("func_share", false)
				.putBoolean("func_scrap", false).putBoolean("func_copy", false).putLong("cert_nextdatetime", Long.MAX_VALUE).commit();
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Opens the web menu page into root.webmenu so its copy buttons exist and can be checked
		// as well.
		app.getMomlView().getRoot().runScript("root.open('/ui/webmenu.xml', 'root.webmenu')");
		assertButtons(View.INVISIBLE, "root.shareBtn", "root.scrap", "root.clipBtn", "root.webmenu.clipBtn", "root.webmenu.clipImgBtn");
	}

	@Test
	public void pageIsSharedScrappedAndCopied() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit()
				.putBoolean("func_zoom", true).putLong("cert_nextdatetime", Long.MAX_VALUE).commit();
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MOMLUIContainer root = app.getMomlView().getRoot();
		File page = new File(app.getFilesDir(), "page.html");
		FileWriter w = new FileWriter(page);
		w.write("<html><body><a href='x.html'><img src='a.png'></a></body></html>");
		w.close();
		// The storage: prefix resolves into the files directory, as the file URL expected below
		// shows.
		root.runScript("root.webView.src = 'storage:page.html'");
		WebView web = (WebView) MOMLHelper.findViewByClass(app.getMomlView(), WebView.class);
		String url = "file://" + page.getPath();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().supportZoom());

		assertButtons(View.VISIBLE, "root.shareBtn", "root.scrap", "root.clipBtn");
		tap("root.shareBtn");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is a fixed prefix, two spaces, then the page URL.
		assertEquals("Jalnovex  " + url, send.getStringExtra(Intent.EXTRA_TEXT));

		// Size shown before scrapping: the small scrap must match it, the big one holds the whole
		// 320x1000 page, and the view must be back at it afterwards.
		String shown = web.getWidth() + "x" + web.getHeight();
		tap("root.scrap");
		String small = root.runScript("root.info.scrapSmall.text");
		// The scrap text fields hold file paths, here inside the scrap folder of the external
		// cache.
		assertEquals(app.getExternalCacheDir() + "/scrap", new File(small).getParent());
		assertEquals(shown, size(small));
		assertEquals("320x1000", size(root.runScript("root.info.scrapBig.text")));
		assertEquals(shown, web.getWidth() + "x" + web.getHeight());

		tap("root.clipBtn");
		assertEquals(url, clip());

		View.OnLongClickListener press = shadowOf(web).getOnLongClickListener();
		// With no hit-test result set, the long press is not consumed.
		assertFalse(press.onLongClick(web));
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "file:///x/a'b.png"));
		assertTrue(press.onLongClick(web));
		// "8" is the value of SRC_IMAGE_ANCHOR_TYPE, so the menu records that the press hit an
		// image inside a link.
		assertEquals("8", MOMLContext.userVariables.get("webmenuType"));
		assertButtons(View.VISIBLE, "root.webmenu.clipBtn", "root.webmenu.clipImgBtn");
		tap("root.webmenu.clipBtn");
		// Both menu buttons copy the image URL with its apostrophe percent-encoded as %27.
		assertEquals("file:///x/a%27b.png", clip());
		tap("root.webmenu.clipImgBtn");
		assertEquals("file:///x/a%27b.png", clip());
	}
}
