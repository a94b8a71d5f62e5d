package org.fenmevex.moml.framework.pub.objectapi;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The script API of an object: its methods (by name and argument count) and properties, each
 * mapped to the Java member that serves it. Names not found here are looked up in the parent.
 */
public class ObjectApiInfo {
	private final String name;
	private final ObjectApiInfo parent;
	private final HashMap<String, String> methods = new HashMap<String, String>();
	private final HashMap<String, String> properties = new HashMap<String, String>();

	private ObjectApiInfo(String name, ObjectApiInfo parent) {
		this.name = name;
		this.parent = parent;
	}

	public static ObjectApiInfo createObjectApiInfo(String name, String ver, String minVer, String deprecatedVer,
			ObjectApiInfo parent) {
		return new ObjectApiInfo(name, parent);
	}

	/**
	 * The parent is the API that the class's own static getObjectApiInfo() gives, if it has one.
	 */
	public static ObjectApiInfo createObjectApiInfo(String name, String ver, String minVer, String deprecatedVer,
			Class<?> parentClass) {
		return new ObjectApiInfo(name, of(parentClass));
	}

	/**
	 * The API declared by the nearest class from cls upward with a static getObjectApiInfo().
	 */
	public static ObjectApiInfo of(Class<?> cls) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("getObjectApiInfo");
				if (java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
					return (ObjectApiInfo) m.invoke(null);
				}
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void registerMethod(String name, String realName, int argCount, String ver, String minVer,
			String deprecatedVer) {
		methods.put(name + "/" + argCount, realName == null ? name : realName);
	}

	public void registerProperty(String name, String realName, String ver, String minVer, String deprecatedVer) {
		properties.put(name, realName == null ? name : realName);
	}

	/** The Java method name for a script call, or null when neither this API nor a parent has it. */
	public String findMethod(String name, int argCount) {
		String real = methods.get(name + "/" + argCount);
		return real != null || parent == null ? real : parent.findMethod(name, argCount);
	}

	/** The property name a script property maps to, or null when it isn't registered. */
	public String findProperty(String name) {
		String real = properties.get(name);
		return real != null || parent == null ? real : parent.findProperty(name);
	}
}
