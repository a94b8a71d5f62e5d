package org.fenmevex.moml.component;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Base of the script objects that MOMLView.registerObjectComponent makes.
 */
public class DefaultObjectComponent {
	protected Object userObj;
	protected Context context;
	protected MOMLObject momlObject;
	private MOMLComponent base;

	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject momlObject) {
		this.context = context;
		this.base = base;
		this.userObj = userObj;
		this.momlObject = momlObject;
	}

	public MOMLComponent getBase() {
		return base;
	}

	public ObjectApiInfo createObjectApiInfo() {
		return getBase().getObjectApiInfo();
	}
}
