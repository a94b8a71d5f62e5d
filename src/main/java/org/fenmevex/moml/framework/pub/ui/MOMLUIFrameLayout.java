package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame every UI object is: its id and the frame that holds it (null for the root).
 */
public class MOMLUIFrameLayout extends FrameLayout {
	public String id;
	public MOMLUIFrameLayout superView;

	public MOMLUIFrameLayout(Context context) {
		super(context);
	}
}
