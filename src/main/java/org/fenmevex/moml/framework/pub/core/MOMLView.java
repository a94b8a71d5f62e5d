package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.core.framework.ScreenRotator;
import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * Shows a MOML application: the root container ("root") and the documents opened into it.
 */
public class MOMLView extends FrameLayout {
	private static final ObjectApiInfo OBJECT_API = ObjectApiInfo.createObjectApiInfo("object", "1.0.0", "1.0.0", "",
			(ObjectApiInfo) null);
	private final MOMLContext momlContext;
	private final MOMLUIContainer root;
	/** Covers orientation changes; made by loadApplication (attribute rotation: "overlay" or "animation"). */
	public ScreenRotator rotator;

	public MOMLView(Activity activity) {
		super(activity);
		momlContext = new MOMLContext(activity, this);
		MOMLElement rootElement = new MOMLElement("WINDOW", "");
		rootElement.setAttrValue("id", "root");
		root = new MOMLUIContainer(momlContext, null, new UIElement(rootElement));
		root.applyAttributes();
		addView(root);
		momlContext.addObject(root);
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}

	public MOMLUIContainer getRoot() {
		return root;
	}

	public MOMLUIContainer getRootContainer() {
		return root;
	}

	/** Makes the component at once and gives it to scripts under name. */
	public void registerObjectComponent(String className, String name, String type, Object userObj) {
		try {
			DefaultObjectComponent component = (DefaultObjectComponent) Class.forName(className).newInstance();
			component.initBase(momlContext.getActivity(), new MOMLComponent(OBJECT_API), userObj, new MOMLObject(name, type));
			momlContext.addComponent(name, component, component.createObjectApiInfo());
		} catch (Exception e) {
			momlContext.setError("component", className, e.toString());
		}
	}

	public void registerUIComponent(String className, String elementName, String baseElement, Object userObj) {
		momlContext.getUIManager().registerUIComponent(className, elementName, baseElement, userObj);
	}

	public void addUIObjectHandler(String fullId, MOMLUIObjectHandler handler) {
		momlContext.addUIObjectHandler(fullId, handler);
	}

	/**
	 * Reads the application file (an asset: one element with the attributes name and document)
	 * and opens its document into the root once the activity's creation is over, so handlers
	 * added after this call see the elements' onCreate and onShow.
	 */
	public void loadApplication(String assetPath) {
		final MOMLElement app;
		try {
			InputStream is = getContext().getAssets().open(assetPath);
			app = MOMLElement.parse(is, "");
			is.close();
		} catch (Exception e) {
			momlContext.setError("application", assetPath, e.toString());
			return;
		}
		momlContext.setApplicationName(app.getAttrValue("name"));
		rotator = new ScreenRotator(this, app.getAttrValue("rotation"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				root.load(app.getAttrValue("document"));
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				root.invalidateMomlLayout();
			}
		});
	}

	public void destroy() {
		root.close();
		momlContext.destroy();
	}
}
