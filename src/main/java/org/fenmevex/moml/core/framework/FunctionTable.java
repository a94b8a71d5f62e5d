package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.core.MOMLElement;

/**
 * The FUNCTION elements of one document, by id.
 */
public class FunctionTable {
	private final HashMap<String, FunctionGroup> groups = new HashMap<String, FunctionGroup>();

	public void add(MOMLElement function) {
		FunctionGroup group = new FunctionGroup();
		if (function.getAttrValue("cmd") != null) {
			group.items.add(new FunctionItem(function));
		}
		for (MOMLElement item : function.getChildren()) {
			group.items.add(new FunctionItem(item));
		}
		groups.put(function.getAttrValue("id"), group);
	}

	public FunctionGroup find(String name) {
		return groups.get(name);
	}
}
