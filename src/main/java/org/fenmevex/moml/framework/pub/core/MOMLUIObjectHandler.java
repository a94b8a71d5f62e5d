package org.fenmevex.moml.framework.pub.core;

/**
 * Receives the events of the UI object whose full id it was registered for.
 */
public interface MOMLUIObjectHandler {
	MOMLUIObject onCreateChild(MOMLUIObject uiObject, String elementName, String idName);

	String onEvent(MOMLUIObject uiObject, String methodName, String... args);
}
