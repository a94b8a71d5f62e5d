package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;

/**
 * One item of a FUNCTION: its cmd attribute is the script, target the object it runs for.
 */
public class FunctionItem extends MOMLElement {
	public FunctionItem(MOMLElement src) {
		super(src);
	}
}
