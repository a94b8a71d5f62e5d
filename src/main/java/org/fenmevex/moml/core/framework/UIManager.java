/*
 * Maps element tags to the classes that host them, either directly or through a registered
 * component that names a base tag, and builds the hosts for a list of parsed elements under a
 * parent. Each host gets its attributes, is added to the parent and to the context, and is sent
 * onCreate before its own children are built. Dotted object paths are resolved first against the
 * caller's document and then as full ids.
 */
package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUIImage;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWeb;

/**
 * Makes UI elements from their tags and finds them by path.
 */
public class UIManager {
	private final MOMLContext momlContext;
	/**
	 * Each class must offer a constructor taking (MOMLContext, MOMLUIFrameLayout, UIElement),
	 * which createChildren looks up by reflection.
	 */
	private final HashMap<String, Class<?>> elementClasses = new HashMap<String, Class<?>>();
	/** tag → { component class name, base tag, userObj } */
	private final HashMap<String, Object[]> uiComponents = new HashMap<String, Object[]>();

	public UIManager(MOMLContext momlContext) {
		this.momlContext = momlContext;
		elementClasses.put("WINDOW", MOMLUIContainer.class);
		elementClasses.put("LABEL", MOMLUILabel.class);
		elementClasses.put("IMAGE", MOMLUIImage.class);
		elementClasses.put("GALLERY", MOMLUIGallery.class);
		elementClasses.put("WEB", MOMLUIWeb.class);
	}

	public void registerUIComponent(String className, String elementName, String baseElement, Object userObj) {
		// Registering the same tag again replaces the earlier entry, and a registered tag is
		// looked up before the built-in ones.
		uiComponents.put(elementName, new Object[] { className, baseElement, userObj });
	}

	/**
	 * Makes the elements inside parent, each with its attributes applied and onCreate fired, and
	 * gives them (the ones nested in WINDOW elements too) in document order.
	 */
	public List<UIViewHost> createChildren(MOMLUIFrameLayout parent, List<MOMLElement> elements) {
		ArrayList<UIViewHost> made = new ArrayList<UIViewHost>();
		for (MOMLElement el : elements) {
			Object[] comp = uiComponents.get(el.getName());
			// A registered component tag takes the class of its base tag, so a tag registered on
			// "LABEL" is hosted by a MOMLUILabel.
			Class<?> cls = elementClasses.get(comp != null ? (String) comp[1] : el.getName());
			if (cls == null) {
				momlContext.setError("element", parent, "unknown element " + el.getName());
				// An unknown tag is logged and skipped, together with every element nested inside
				// it.
				continue;
			}
			try {
				UIViewHost host = (UIViewHost) cls.getConstructor(MOMLContext.class, MOMLUIFrameLayout.class, UIElement.class)
						.newInstance(momlContext, parent, new UIElement(el));
				if (comp != null) {
					DefaultUIComponent component = (DefaultUIComponent) Class.forName((String) comp[0]).newInstance();
					component.initUIComponent(host, comp[2]);
					host.component = component;
					// The component's view fills the host and is added before applyAttributes, so
					// it is already in place when the attributes are applied.
					host.addView(component.createView(momlContext.getActivity()), new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}
				// Attributes, the layout among them, are applied before the host is added to the
				// parent.
				host.applyAttributes();
				parent.addView(host);
				momlContext.addObject(host);
				// onCreate fires only after the host can be found through the context by its full
				// id.
				host.fireEvent("onCreate");
				made.add(host);
				if (host instanceof MOMLUIContainer) {
					// Children are listed right after their container, so the result is in
					// document order: the WINDOW, then its children, then the next sibling.
					made.addAll(createChildren(host, el.getChildren()));
				}
			} catch (Exception e) {
				momlContext.setError("element", parent, "can't make " + el.getName() + ": " + e);
			}
		}
		return made;
	}

	/**
	 * The UI object a path names: "root…" from the top, any other path from the calling object's
	 * document first.
	 */
	public static MOMLUIFrameLayout findFrameLayout(CallContext callContext, String path, boolean create) {
		UIViewHost caller = (UIViewHost) callContext.getParent();
		MOMLContext context = caller.getMomlContext();
		// Paths starting at root are already full ids, so they skip the relative lookup.
		if (!path.equals("root") && !path.startsWith("root.")) {
			MOMLUIContainer doc = UIViewHost.findDocumentContainer(caller);
			// For a caller whose document container has the full id "root.main", the path "btn"
			// tries "root.main.btn" first and then "btn" as a full id.
			UIViewHost found = doc == null ? null : context.findObject(doc.getFullId() + "." + path);
			if (found != null) {
				return found;
			}
		}
		return context.findObject(path);
	}
}
