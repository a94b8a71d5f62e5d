package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;

/**
 * A parsed element that a UI object is made from.
 */
public class UIElement extends MOMLElement {
	public UIElement(MOMLElement src) {
		super(src);
	}
}
