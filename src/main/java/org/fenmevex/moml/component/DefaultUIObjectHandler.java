/*
 * Turns the generic onEvent callback into five boolean hooks, each returning false by default, so
 * a subclass overrides only the events it handles. A hook that returns true makes onEvent answer
 * the string "true"; otherwise the answer is null. onCreateChild always returns null.
 */
package org.fenmevex.moml.component;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;

public class DefaultUIObjectHandler implements MOMLUIObjectHandler {

	@Override
	public MOMLUIObject onCreateChild(MOMLUIObject uiObject, String elementName, String idName) {
		
		return null;
	}
	
	@Override
	public String onEvent(MOMLUIObject uiObject, String methodName, String... args) {
		// Names are matched exactly and are case-sensitive. An unknown name, or a hook that
		// returns false, falls through to null. A null methodName throws a NullPointerException
		// here.
		if (methodName.equals("onCreate")) {
			if (onCreate(uiObject)) return "true";
		} else if (methodName.equals("onShow")) {
			if (onShow(uiObject)) return "true";
		} else if (methodName.equals("onClick")) {
			if (onClick(uiObject)) return "true";
		} else if (methodName.equals("onHide")) {
			if (onHide(uiObject)) return "true";
		} else if (methodName.equals("onDestroy")) {
			if (onDestroy(uiObject)) return "true";
		}
		
		return null;
	}
	public boolean onCreate(MOMLUIObject uiObject) {return false;}
	
	public boolean onShow(MOMLUIObject uiObject) {return false;}
	
	public boolean onClick(MOMLUIObject uiObject) {return false;}
	
	public boolean onHide(MOMLUIObject uiObject) {return false;}
	
	public boolean onDestroy(MOMLUIObject uiObject) {return false;}
}
