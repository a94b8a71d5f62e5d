package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The base a component extends: its API is the parent of the component's own ObjectApiInfo.
 */
public class MOMLComponent {
	private final ObjectApiInfo objectApiInfo;

	public MOMLComponent(ObjectApiInfo objectApiInfo) {
		this.objectApiInfo = objectApiInfo;
	}

	public ObjectApiInfo getObjectApiInfo() {
		return objectApiInfo;
	}
}
