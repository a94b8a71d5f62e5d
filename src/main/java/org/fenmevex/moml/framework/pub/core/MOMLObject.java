package org.fenmevex.moml.framework.pub.core;

/**
 * The script-side object of a registered object component: its script name and type.
 */
public class MOMLObject {
	private final String name;
	private final String type;

	public MOMLObject(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
