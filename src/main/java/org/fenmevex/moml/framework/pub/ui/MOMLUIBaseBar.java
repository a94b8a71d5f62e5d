package org.fenmevex.moml.framework.pub.ui;

import android.view.View;

import org.fenmevex.moml.core.framework.UIViewHost;

/**
 * A bar shown inside a UI element; subclasses build its seek bar view for the style.
 */
public class MOMLUIBaseBar
{
	protected UIViewHost uiView;
	protected String style;
	public View seekBar;

	public MOMLUIBaseBar(UIViewHost uiView, String style)
	{
		this.uiView = uiView;
		this.style = style;
	}
}
