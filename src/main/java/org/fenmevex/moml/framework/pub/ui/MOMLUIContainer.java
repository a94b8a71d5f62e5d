package org.fenmevex.moml.framework.pub.ui;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.FunctionTable;
import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.UIManager;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The WINDOW element: holds the elements written inside it, or a whole document opened into it
 * with its functions and data sources.
 */
public class MOMLUIContainer extends UIViewHost {
	private FunctionTable functions;
	private String documentPath;
	public static ObjectApiInfo objApiInfo;

	public MOMLUIContainer(MOMLContext momlContext, MOMLUIFrameLayout parent, UIElement element) {
		super(momlContext, parent, element);
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW", "1.0.0", "1.0.0", "", MOMLUIContainer.class.getSuperclass());
			objApiInfo.registerMethod("open", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("open", null, 2, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	/** The functions of the document opened here, or null when none is. */
	public FunctionTable getFunctions() {
		return functions;
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public String open(String path) {
		return open(path, "");
	}

	/** Opens the document into the container targetId names, or into this one when it is empty. */
	public String open(String path, String targetId) {
		MOMLUIFrameLayout target = MOMLMisc.isNotEmpty(targetId)
				? UIManager.findFrameLayout(new CallContext(this), targetId, false) : this;
		if (!(target instanceof MOMLUIContainer)) {
			getMomlContext().setError("open", this, "no container " + targetId);
			return "";
		}
		((MOMLUIContainer) target).load(MOMLMisc.resolvePath(uiElement.getRelativePath(), path));
		return "";
	}

	/**
	 * Replaces what the container holds (its elements get onHide and onDestroy) with the document.
	 */
	public void load(String path) {
		MOMLElement doc;
		try {
			InputStream is = getMomlContext().getResFileManager().getResource(path);
			int slash = Math.max(path.lastIndexOf('/'), path.indexOf(':'));
			doc = MOMLElement.parse(is, slash < 0 ? "" : path.substring(0, path.charAt(slash) == ':' ? slash + 1 : slash));
			is.close();
		} catch (Exception e) {
			getMomlContext().setError("open", this, "can't read " + path + ": " + e);
			return;
		}
		close();
		documentPath = path;
		functions = new FunctionTable();
		List<MOMLElement> elements = new ArrayList<MOMLElement>();
		for (MOMLElement el : doc.getChildren()) {
			if (el.getName().equals("FUNCTION")) {
				functions.add(el);
			} else if (el.getName().equals("DATASOURCE")) {
				DataSourceManager.addDataSource(getMomlContext(), el);
			} else {
				elements.add(el);
			}
		}
		UIManager uiManager = getMomlContext().getUIManager();
		for (UIViewHost host : uiManager.createChildren(this, elements)) {
			host.initialUpdate();
		}
	}

	/** Ends the elements this container holds. */
	public void close() {
		for (UIViewHost host : getChildHosts()) {
			if (host instanceof MOMLUIContainer) {
				((MOMLUIContainer) host).close();
			}
			host.fireEvent("onHide");
			host.fireEvent("onDestroy");
			host.destroyView();
			getMomlContext().removeObject(host);
			removeView(host);
		}
		functions = null;
	}
}
