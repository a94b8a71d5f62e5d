package org.fenmevex.moml.component;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Base of the components behind a tag registered with MOMLView.registerUIComponent: the element
 * (uiObj) shows the component's view, and the component's API comes before the element's.
 */
public class DefaultUIComponent {
	protected Object userObj;
	protected MOMLUIObject uiObj;
	private MOMLComponent base;
	private ObjectApiInfo objectApiInfo;

	public void initUIComponent(UIViewHost element, Object userObj) {
		this.uiObj = element;
		this.userObj = userObj;
		this.base = new MOMLComponent(ObjectApiInfo.of(element.getClass()));
		this.objectApiInfo = createObjectApiInfo();
	}

	public MOMLComponent getBase() {
		return base;
	}

	public ObjectApiInfo getObjectApiInfo() {
		return objectApiInfo;
	}

	public ObjectApiInfo createObjectApiInfo() {
		return getBase().getObjectApiInfo();
	}

	public View createView(Context context) {
		return new View(context);
	}

	public void onInitialUpdate() {
	}
}
