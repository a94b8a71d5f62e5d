/*
 * Exercises the MOML script core through the main activity. It covers user and saved variables, a
 * named function run with arguments, certificate values read from the "cert" preferences, the
 * handler events of a page opened twice, and how broken scripts answer. Each test builds a fresh
 * activity with start, which also idles the main looper.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnovex.pbkv.axmg1.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MomlCoreTest {
	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void variablesFunctionsAndCert() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cert", Context.MODE_PRIVATE).edit()
				.putString("cert_versionupdateurl", "http://u").putString("cert_versionserver", "v2").commit();
		MOMLContext context = start().getMomlView().getMomlContext();
		MOMLUIContainer root = context.getView().getRoot();
		// Statements split by semicolons run in order and the last value is returned, so the
		// script gives "7"; the \' escape puts a quote into b.
		assertEquals("7", root.runScript("userVariable.a = 7; saveVariable.b = 'x\\'y'; userVariable.a"));
		// The apostrophe, the $1 and the newline arrive in the fields unchanged, so arguments pass
		// through literally with no substitution.
		MOMLHelper.runFunction(root, "function.root.onPushMsg", "it's", "ad", "img", "http://x/?a=$1", "Save $1\n");
		assertEquals("it's", root.runScript("root.info.pushMsg.text"));
		assertEquals("Save $1\n", root.runScript("root.info.pushHeader.text"));
		assertEquals("http://x/?a=$1", root.runScript("root.info.pushLink.text"));
		assertEquals("http://u", root.runScript("yooiccert.cert_versionupdateUrl()"));
		assertEquals("v2", root.runScript("yooiccert.cert_versionServer()"));
		// A second activity reads b back as x'y, so saved variables outlive the activity that set
		// them and keep the unescaped quote.
		assertEquals("x'y", start().getMomlView().getRoot().runScript("saveVariable.b"));
	}

	@Test
	public void openFiresHandlerEvents() {
		MainActivity activity = start();
		final List<String> events = new ArrayList<String>();
		// Registered before the page is opened, so its onCreate is recorded too.
		activity.getMomlView().addUIObjectHandler("root.webmenu.clipImgBtn", new DefaultUIObjectHandler() {
			@Override
			public String onEvent(MOMLUIObject uiObject, String methodName, String... args) {
				events.add(methodName);
				return super.onEvent(uiObject, methodName, args);
			}
		});
		MOMLUIContainer root = activity.getMomlView().getRoot();
		root.runScript("userVariable.webmenuUrl = 'http://img'; root.open('/ui/webmenu.xml', 'root.webmenu')");
		assertEquals("Copy link", root.runScript("root.webmenu.clipBtn.text"));
		// Opening the menu copied webmenuUrl into webmenuImageUrl.
		assertEquals("http://img", root.runScript("userVariable.webmenuImageUrl"));
		activity.getMomlView().getMomlContext().findObject("root.webmenu.clipImgBtn").getImgView().performClick();
		// Reopening a page that is already open hides and destroys the old instance before
		// creating and showing the new one.
		root.runScript("root.open('/ui/webmenu.xml', 'root.webmenu')");
		assertEquals("[onCreate, onShow, onClick, onHide, onDestroy, onCreate, onShow]", events.toString());
	}

	@Test
	public void failuresGiveEmptyAndReport() {
		MOMLContext context = start().getMomlView().getMomlContext();
		MOMLUIContainer root = context.getView().getRoot();
		assertNull(context.getLastError());
		String[] bad = { "nothing.here", "root.nobody.text", "yooiccert.cert_alive(1)", "function.root.none()",
				"root.open('/ui/missing.xml', 'root.webmenu')", "'open", "root.info.pushMsg.text = ",
				"device.toastPopup(", "f('a'," };
		for (String script : bad) {
			// Sets a marker error before each script; the check below proves the failure replaced
			// it with a report of its own.
			context.setError("test", null, "marker");
			assertEquals(script, "", root.runScript(script));
			assertNotEquals(script, "test: marker", context.getLastError());
		}
		// A failing first statement does not stop the statements after it.
		assertEquals("ran", root.runScript("nothing.here; userVariable.after = 'ran'; userVariable.after"));
	}
}
