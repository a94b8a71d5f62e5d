/*
 * The WEB element: a WebView that fills the host and is kept as ctrlView. Its script API adds the
 * properties src and url on top of the superclass's API. setMOMLAttribute loads src through setSrc
 * whenever that attribute needs an update.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The WEB element: a web view that loads its src; url is the page it shows.
 */
public class MOMLUIWeb extends UIViewHost {
	/**
	 * Built lazily by getObjectApiInfo, which ObjectApiInfo.of finds by reflection when looking up
	 * this class's API.
	 */
	public static ObjectApiInfo objApiInfo;

	public MOMLUIWeb(MOMLContext momlContext, MOMLUIFrameLayout parent, UIElement element) {
		super(momlContext, parent, element);
		WebView webView = new WebView(getWindowContext());
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		ctrlView = webView;
		addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WEB", "1.0.0", "1.0.0", "", MOMLUIWeb.class.getSuperclass());
			objApiInfo.registerProperty("src", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("url", null, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	public String getUrl() {
		String url = ((WebView) ctrlView).getUrl();
		// WebView.getUrl gives null before any page has loaded; scripts get an empty string
		// instead.
		return url == null ? "" : url;
	}

	public void setSrc(String src) {
		setAttrValue("src", src);
		String path = MOMLMisc.resolvePath(uiElement.getRelativePath(), src);
		if (path.startsWith("storage:")) {
			path = "file://" + getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
		} else if (path.startsWith("/")) {
			path = "file:///android_asset/moml" + path;
		}
		((WebView) ctrlView).loadUrl(path);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// Emptiness is checked on the stored attribute, but the value loaded is the attribute's
		// script result.
		if (isUpdateNeedAttr("src") && MOMLMisc.isNotEmpty(getAttrValue("src"))) {
			setSrc(getAttrScriptResult("src"));
		}
	}
}
