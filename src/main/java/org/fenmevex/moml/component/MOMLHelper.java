/*
 * Builds small script strings and runs them through MOMLUIObject.runScript, either to call a
 * function or to assign an attribute, with every value single-quoted and escaped. It also offers a
 * depth-first search of a view tree for the first view of a given class.
 */
package org.fenmevex.moml.component;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class MOMLHelper {
	/**
	 * Backslashes are doubled first so the backslashes added by the later replacements are not
	 * doubled again. For example, it's becomes it\'s.
	 */
	private static String escapeFunctionScriptString(String val) {
		return val.replace("\\", "\\\\")
				.replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n")
				.replace("'", "\\'");
	}

	/**
	 * Every argument is sent as a quoted string through toString, so runFunction(o, "show", "a",
	 * 5) runs show('a','5'). With no arguments it runs show(). A null argument throws.
	 */
	public static String runFunction(MOMLUIObject uiObject, String functionName, Object... args) {
		String script = "";
		script += functionName;
		script += "(";
		boolean bExistPrevArg = false;
		for (int i=0; i<args.length; i++) {
			if (bExistPrevArg) script += ",";
			bExistPrevArg = true;
			script += "'" + escapeFunctionScriptString(args[i].toString()) + "'";
		}
		script += ")";
		return uiObject.runScript(script);
	}
	
	public static String setAttribute(MOMLUIObject uiObject, String attrName, Object val) {
		String script = "";
		script += attrName;
		script += "=";
		String escapedVal = "''";
		// A null value is sent as an empty quoted string, so setAttribute(o, "title", null) runs
		// title=''.
		if (val != null) escapedVal = "'" + escapeFunctionScriptString(val.toString()) + "'";
		script += escapedVal;
		return uiObject.runScript(script);
	}

	/**
	 * Checks the view itself first, then its children in order, recursing into each before moving
	 * to the next. It returns the first match, or null when nothing in the tree matches.
	 */
	public static View findViewByClass(View view, Class<?> viewClass) {
		if (!viewClass.isInstance(view)) {
			View gotView = null;
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup)view;
				int nCount = viewGroup.getChildCount();
				for (int i=0; i<nCount; i++) {
					View childView = viewGroup.getChildAt(i);
					gotView = findViewByClass(childView, viewClass);
					if (gotView != null) return gotView;
				}
			}
			view = gotView;
		}
		return view;
	}
}
