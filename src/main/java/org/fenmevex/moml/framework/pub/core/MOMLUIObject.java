package org.fenmevex.moml.framework.pub.core;

import android.widget.FrameLayout;

/**
 * A UI object of a document, as components and handlers see it.
 */
public interface MOMLUIObject {
	String runScript(String script);

	FrameLayout getFrameLayout();
}
