/*
 * One context serves one MOMLView. Hosts register here under their full id, scripts and components
 * look them up through it, and the managers it creates are reached through its getters. Errors are
 * logged and only the last is kept. Variables have two scopes: userVariables live in memory and
 * are shared by every context, while saveVariable lives in the activity's private preferences.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.FontManager;
import org.fenmevex.moml.core.framework.FunctionDispatcher;
import org.fenmevex.moml.core.framework.ResFileManager;
import org.fenmevex.moml.core.framework.UIManager;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * What the documents of one MOMLView share: their objects by full id, the script variables, the
 * registered components and handlers, and the managers.
 */
public class MOMLContext {
	private static int lastId;
	/** userVariable: kept while the app runs. */
	public static final HashMap<String, String> userVariables = new HashMap<String, String>();

	/**
	 * Each new context takes the next number, so the first is "ctx1" and the second "ctx2"; the
	 * counter is static and shared by every context.
	 */
	private final String id = "ctx" + (++lastId);
	private final Activity activity;
	private final MOMLView view;
	/**
	 * These initializers run before the constructor body, so the manager and the dispatcher
	 * receive this context while activity and view are still unset.
	 */
	private final UIManager uiManager = new UIManager(this);
	private final ResFileManager resFileManager;
	private final FontManager fontManager;
	private final FunctionDispatcher functionDispatcher = new FunctionDispatcher(this);
	/**
	 * Keyed by full id, so a second host with the same full id replaces the first.
	 */
	private final HashMap<String, UIViewHost> objects = new HashMap<String, UIViewHost>();
	private final HashMap<String, MOMLUIObjectHandler> handlers = new HashMap<String, MOMLUIObjectHandler>();
	private final HashMap<String, Object> components = new HashMap<String, Object>();
	private final HashMap<String, ObjectApiInfo> componentApis = new HashMap<String, ObjectApiInfo>();
	private String applicationName = "";
	private String lastError;

	public MOMLContext(Activity activity, MOMLView view) {
		this.activity = activity;
		this.view = view;
		this.resFileManager = new ResFileManager(activity);
		this.fontManager = new FontManager(activity);
	}

	public String getId() {
		return id;
	}

	public Activity getActivity() {
		return activity;
	}

	public MOMLView getView() {
		return view;
	}

	public UIManager getUIManager() {
		return uiManager;
	}

	public ResFileManager getResFileManager() {
		return resFileManager;
	}

	public FontManager getFontManager() {
		return fontManager;
	}

	public FunctionDispatcher getFunctionDispatcher() {
		return functionDispatcher;
	}

	/** saveVariable: kept across runs. */
	public SharedPreferences getSaveVariables() {
		// Opens the preferences file "saveVariable" in private mode, asking the activity again on
		// each call.
		return activity.getSharedPreferences("saveVariable", Activity.MODE_PRIVATE);
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setError(String kind, Object where, String message) {
		// The where argument doesn't enter the message, and each error overwrites the one before.
		lastError = kind + ": " + message;
		Log.e("MOML", lastError);
	}

	public String getLastError() {
		return lastError;
	}

	public void addObject(UIViewHost host) {
		objects.put(host.getFullId(), host);
	}

	public void removeObject(UIViewHost host) {
		// The key is the full id as computed now, so this must run while the host's ids and
		// parents are the same as when it was added.
		objects.remove(host.getFullId());
	}

	public UIViewHost findObject(String fullId) {
		return objects.get(fullId);
	}

	public void addUIObjectHandler(String fullId, MOMLUIObjectHandler handler) {
		handlers.put(fullId, handler);
	}

	public MOMLUIObjectHandler getUIObjectHandler(String fullId) {
		return handlers.get(fullId);
	}

	public void addComponent(String name, Object component, ObjectApiInfo api) {
		// A component and its API are stored under the same name, and adding that name again
		// replaces both.
		components.put(name, component);
		componentApis.put(name, api);
	}

	public Object getComponent(String name) {
		return components.get(name);
	}

	public ObjectApiInfo getComponentApi(String name) {
		return componentApis.get(name);
	}

	public void destroy() {
		// Only the function dispatcher is told; objects, handlers and components stay in their
		// maps.
		functionDispatcher.onDestroy();
	}
}
