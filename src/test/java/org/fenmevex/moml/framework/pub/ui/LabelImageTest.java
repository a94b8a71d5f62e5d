package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.jalnovex.pbkv.axmg1.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelImageTest {
	private MOMLContext ctx;

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private TextView tv(String id) {
		return ((MOMLUILabel) ctx.findObject("root." + id)).getCtrlView();
	}

	private float[] size(String id) {
		return ctx.findObject("root." + id).getMomlUpdateLayoutValues();
	}

	@Test
	public void documentShowsLabelsAndImages() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ctx = activity.getMomlView().getMomlContext();
		final byte[] web = png(4, 5);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/h.png", ex -> {
			ex.sendResponseHeaders(200, web.length);
			ex.getResponseBody().write(web);
			ex.close();
		});
		server.start();
		File dir = activity.getFilesDir();
		write(new File(dir, "p.png"), png(3, 2));
		write(new File(dir, "t.xml"), ("<MOML><LABEL id='a' layout='0,0,200,100' text='One&#10;Two' fontSize='20'"
				+ " fontStyle='bold|italic' textColor='#ff0000' pressedTextColor='#00ff00' textShadow='#0000ff'"
				+ " textAlign='right|bottom' ellipsis='middle' onClick=\"userVariable.t = 'tap'\"/>"
				+ "<LABEL id='fit' layout='0,100,20,30' fontSize='20' minFontSize='8' text='a text far too long to fit in'/>"
				+ "<LABEL id='link' layout='0,130,300,30' detectLink='true' text='see http://example.com/x now'"
				+ " onClickLink='userVariable.u = userVariable.linkUrl'/>"
				+ "<LABEL id='under' layout='0,160,300,30' fontStyle='underline' detectLink='true' text='no link'/>"
				+ "<IMAGE id='asset' layout='0,200,50,50' defaultImg='/img/button.png'/>"
				+ "<IMAGE id='st' layout='50,200,auto,auto' defaultImg='storage:p.png'/>"
				+ "<IMAGE id='web' layout='100,200,auto,auto' defaultImg='http://127.0.0.1:"
				+ server.getAddress().getPort() + "/h.png'/></MOML>").getBytes("UTF-8"));
		UIViewHost root = activity.getMomlView().getRoot();
		root.runScript("root.open('storage:t.xml')");
		for (int i = 0; i < 200 && ctx.findObject("root.web").getBackground() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);

		TextView a = tv("a");
		assertEquals("One\nTwo", a.getText().toString());
		assertEquals(20f, a.getTextSize(), 0);
		assertEquals(Typeface.BOLD_ITALIC, a.getTypeface().getStyle());
		assertEquals(0xffff0000, a.getCurrentTextColor());
		assertEquals(0xff00ff00, a.getTextColors().getColorForState(new int[] { android.R.attr.state_pressed }, 0));
		assertEquals(0xff0000ff, a.getShadowColor());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, a.getGravity());
		assertEquals(Integer.MAX_VALUE, a.getMaxLines());
		assertEquals(TextUtils.TruncateAt.MIDDLE, a.getEllipsize());
		assertEquals("2", root.runScript("root.a.getLineCount()"));
		assertEquals(1, tv("fit").getMaxLines());
		assertEquals(8f, tv("fit").getTextSize(), 0);

		MOMLURLSpan[] links = ((Spanned) tv("link").getText()).getSpans(0, 99, MOMLURLSpan.class);
		assertEquals(1, links.length);
		assertEquals(1, ((Spanned) tv("under").getText()).getSpans(0, 99, UnderlineSpan.class).length);
		links[0].onClick(tv("link"));
		assertEquals("http://example.com/x", MOMLContext.userVariables.get("u"));
		a.performClick();
		assertEquals("tap", MOMLContext.userVariables.get("t"));

		assertEquals(16, ((BitmapDrawable) ctx.findObject("root.asset").getBackground()).getBitmap().getWidth());
		assertEquals(3f, size("st")[2], 0);
		assertEquals(2f, size("st")[3], 0);
		assertEquals(4f, size("web")[2], 0);
		assertEquals(5f, size("web")[3], 0);
		// Each size query closes the image file it reads.
		int files = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			ctx.findObject("root.st").getMOMLAutoSize(2);
		assertTrue(new File("/proc/self/fd").list().length < files + 10);

		String error = ctx.getLastError();
		root.runScript("root.a.text = 'New'; root.a.fontSize = '30'; root.a.fontColor = '#0000ff';"
				+ " root.a.pressedTextColor = 'auto'; root.a.fontShadow = ''; root.a.fontStyle = 'underline';"
				+ " root.a.textAlign = 'center'; root.a.fontFace = 'serif'; root.a.multiLine = 'false';"
				+ " root.a.minFontSize = '10'; root.a.ellipsis = 'end'; root.a.lineSpace = '2'; root.a.textFormat = 'none';"
				+ " root.a.detectLink = 'false'; root.a.visible = 'true'; root.a.layout = '0,0,300,100';"
				+ " root.link.detectLink = 'false'; root.link.layout = '0,130,300,40';"
				+ " root.st.defaultImg = '/img/button.png'; root.a.fontSize = 'big'");
		assertEquals(error, ctx.getLastError());
		assertEquals("New", a.getText().toString());
		assertEquals(30f, a.getTextSize(), 0);
		assertEquals(0x7f0000ff, a.getTextColors().getColorForState(new int[] { android.R.attr.state_pressed }, 0));
		assertEquals(0, a.getShadowColor());
		assertEquals(Gravity.CENTER, a.getGravity());
		assertEquals(1, a.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, a.getEllipsize());
		assertEquals("end", root.runScript("root.a.ellipsis"));
		assertEquals(0, tv("link").getAutoLinkMask());
		assertEquals("30", root.runScript("root.a.fontSize"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16f, size("st")[2], 0);
		assertTrue(ctx.findObject("root.a").getLayoutParams().width == 300);
	}
}
