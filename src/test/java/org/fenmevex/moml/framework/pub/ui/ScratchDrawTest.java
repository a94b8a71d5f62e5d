package org.fenmevex.moml.framework.pub.ui;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.*;
import android.os.Looper;
import com.jalnovex.pbkv.axmg1.MainActivity;
import java.awt.image.BufferedImage;
import java.io.*;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchDrawTest {
	@Test
	public void draw() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File dir = activity.getFilesDir();
		BufferedImage im = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) im.setRGB(x, y, 0x00ff00);
		ImageIO.write(im, "png", new File(dir, "a.png"));
		StringBuilder sb = new StringBuilder("<items>");
		for (int i = 0; i < Integer.getInteger("n", 12); i++) sb.append("<item src='a.png'/>");
		FileWriter w = new FileWriter(new File(dir, "data.xml")); w.write(sb + "</items>"); w.close();
		for (String st : new String[] {"dot", "thumbnail"}) for (String sc : new String[] {"fit", "fitTop", "zoom", "zoomWidth", "zoomHeight", "fill"}) {
		w = new FileWriter(new File(dir, "t.xml"));
		w.write("<MOML><DATASOURCE id='ds' src='data.xml' xpath='/items/item'/><GALLERY id='g' layout='0,0,480,600' dataSource='ds' imagePath='@src' index='11' previewStyle='" + st + "' scaleType='" + sc + "' dotBgColor='#000000' dotColor='#ff0000' dotShadowColor='#0000ff'/></MOML>");
		w.close();
		activity.getMomlView().getRoot().runScript("root.open('storage:t.xml')");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MOMLUIGallery g = (MOMLUIGallery) activity.getMomlView().getMomlContext().findObject("root.g");
		Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(b));
		int y = 600 - 30; int first = -1, last = -1;
		for (int x = 0; x < 480; x++) { int c = b.getPixel(x, y); if (Color.red(c) > 128 || Color.blue(c) > 128) { if (first < 0) first = x; last = x; } }
		int gl = -1, gr = -1;
		for (int x = 0; x < 480; x++) { if (Color.green(b.getPixel(x, 200)) > 128) { if (gl < 0) gl = x; gr = x; } }
		int gt = -1, gb = -1;
		for (int yy = 0; yy < 600; yy++) { if (Color.green(b.getPixel(240, yy)) > 128) { if (gt < 0) gt = yy; gb = yy; } }
		System.out.println(st + " " + sc + " " + g.getWidth() + "x" + g.getHeight() + " dots " + first + ".." + last + " img x " + gl + ".." + gr + " y " + gt + ".." + gb);
		MOMLUIGallery.getPreviewView(g).setBackgroundDrawable(MOMLUIBaseGallery.getDrawImgsOf(MOMLUIGallery.getBaseGallery(g))[0]);
		MOMLUIGallery.getBaseGallery(g).setVisibility(android.view.View.INVISIBLE);
		g.draw(new Canvas(b));
		gl = -1; for (int x = 0; x < 480; x++) { if (Color.green(b.getPixel(x, 200)) > 128) { if (gl < 0) gl = x; gr = x; } }
		System.out.println("  preview x " + gl + ".." + gr);
		}
	}
}
