package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalnovex.pbkv.axmg1.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void swipe(MOMLUIBaseGallery g, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
		}
		idle();
	}

	@Test
	public void galleryOverDataSource() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		File dir = activity.getFilesDir();
		for (int i = 1; i <= 3; i++) {
			ImageIO.write(new BufferedImage(i, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, i + ".png"));
		}
		write(new File(dir, "data.xml"), "<items><item src='1.png'/><item src='2.png'/><item src='3.png'/></items>");
		write(new File(dir, "t.xml"), "<MOML><DATASOURCE id='ds' src='data.xml' xpath='/items/item'/>"
				+ "<GALLERY id='g' layout='0,0,480,600' dataSource='ds' imagePath='@src' index='1' previewStyle='thumbnail'"
				+ " onChange='userVariable.seen = root.g.index' onClick='userVariable.clicked = 1'/></MOML>");
		MOMLUIContainer root = activity.getMomlView().getRoot();
		root.runScript("root.open('storage:t.xml')");
		idle();
		MOMLUIGallery gallery = (MOMLUIGallery) activity.getMomlView().getMomlContext().findObject("root.g");
		MOMLUIBaseGallery base = MOMLUIGallery.getBaseGallery(gallery);
		assertEquals("3", root.runScript("root.g.getCount()"));
		assertEquals("1", root.runScript("root.g.index"));
		assertEquals(2, ((BitmapDrawable) MOMLUIBaseGallery.getDrawImgsOf(base)[1]).getBitmap().getWidth());

		String two = String.format("%.2f", 2f);
		assertEquals(two, root.runScript("root.g.zoom = 2; root.g.zoom = 11; root.g.zoom"));
		assertEquals(String.format("%.2f", 1f), root.runScript("root.g.setZoomRange(1, 3); root.g.zoom = 4; root.g.zoom"));
		assertEquals("3.0", root.runScript("root.g.getMaxZoom()"));

		swipe(base, 400, 300, 200, 100, 100);
		assertEquals("2", root.runScript("root.g.index"));
		assertEquals("2", root.runScript("userVariable.seen"));
		swipe(base, 100, 200, 300, 400, 400);
		assertEquals("1", root.runScript("root.g.index"));
		assertEquals("1", root.runScript("userVariable.seen"));
		swipe(base, 100, 200, 300, 400, 400);
		swipe(base, 100, 200, 300, 400, 400);
		assertEquals("0", root.runScript("root.g.index"));
		assertEquals(0, MOMLUIBaseGallery.getDragOffsetOf(base));

		ViewGroup strip = (ViewGroup) MOMLUIGallery.getScrollView(gallery).getChildAt(0);
		((ViewGroup) strip.getChildAt(2)).getChildAt(0).performClick();
		assertEquals("2", root.runScript("root.g.index"));
		assertEquals("2", root.runScript("userVariable.seen"));
		base.performClick();
		assertEquals("1", root.runScript("userVariable.clicked"));

		idle();
		assertEquals("fill", root.runScript("root.g.scaleType = 'fill'; root.g.visible = 'false'; root.g.visible = 'true'; root.g.scaleType"));
		idle();
		assertEquals(3, ((BitmapDrawable) MOMLUIBaseGallery.getDrawImgsOf(base)[2]).getBitmap().getWidth());

		// Zoomed in, a touch after a cancelled one is the first pointer again and pans from where it went down.
		root.runScript("root.g.zoom = 2");
		long t = SystemClock.uptimeMillis();
		base.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		base.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 100, 300, 0));
		base.dispatchTouchEvent(MotionEvent.obtain(t + 20, t + 20, MotionEvent.ACTION_DOWN, 200, 300, 0));
		base.dispatchTouchEvent(MotionEvent.obtain(t + 20, t + 30, MotionEvent.ACTION_MOVE, 210, 300, 0));
		assertEquals(7.5f, base.zoomMoveX, 0.01f);
	}

	private static void write(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
