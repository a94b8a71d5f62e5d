package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * The UI object a script runs for: relative names and functions resolve from its document.
 */
public class CallContext {
	private UIViewHost caller;

	public CallContext(UIViewHost caller) {
		this.caller = caller;
	}

	public MOMLUIFrameLayout getParent() {
		return caller;
	}
}
