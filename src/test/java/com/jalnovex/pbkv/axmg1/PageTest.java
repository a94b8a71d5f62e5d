package com.jalnovex.pbkv.axmg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;

import java.io.File;
import java.io.FileWriter;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private MainActivity app;

	private void tap(String id) {
		app.getMomlView().getMomlContext().findObject(id).getImgView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String clip() {
		assertEquals(app.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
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
		root.runScript("root.webView.src = 'storage:page.html'");
		WebView web = (WebView) MOMLHelper.findViewByClass(app.getMomlView(), WebView.class);
		String url = "file://" + page.getPath();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().supportZoom());

		tap("root.shareBtn");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Jalnovex  " + url, send.getStringExtra(Intent.EXTRA_TEXT));

		android.view.View h = app.getMomlView().getMomlContext().findObject("root.webView"); web.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); System.out.println("DBG " + web.getMeasuredWidth()+"x"+web.getMeasuredHeight()+" " + app.getMomlView().getWidth()+"x"+app.getMomlView().getHeight()+" "+root.getWidth()+" host "+h.getWidth()+"x"+h.getHeight()+" "+h.getLayoutParams()+" web "+web.getWidth()+" "+web.getLayoutParams()+" "+h.isLayoutRequested());
		tap("root.scrap");
		String small = root.runScript("root.info.scrapSmall.text");
		Bitmap b = BitmapFactory.decodeFile(small);
		assertEquals(web.getWidth() + "x" + web.getHeight(), b.getWidth() + "x" + b.getHeight());
		assertTrue(new File(root.runScript("root.info.scrapBig.text")).length() > 0);
		assertEquals(app.getExternalCacheDir() + "/scrap", new File(small).getParent());

		tap("root.clipBtn");
		assertEquals(url, clip());

		assertFalse(web.performLongClick());
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "file:///x/a'b.png"));
		assertTrue(web.performLongClick());
		assertEquals("8", MOMLContext.userVariables.get("webmenuType"));
		tap("root.webmenu.clipBtn");
		assertEquals("file:///x/a%27b.png", clip());
		tap("root.webmenu.clipImgBtn");
		assertEquals("file:///x/a%27b.png", clip());
	}
}
