package org.fenmevex.moml.framework.core;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * One element of a MOML document: its tag, attributes and children. The relative path is the
 * folder of the document that holds it ("" for the application's top folder, else "/ui" and so on).
 */
public class MOMLElement {
	protected String name;
	protected String relativePath;
	protected final LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
	protected final List<MOMLElement> children = new ArrayList<MOMLElement>();

	public MOMLElement(String name, String relativePath) {
		this.name = name;
		this.relativePath = relativePath;
	}

	protected MOMLElement(MOMLElement src) {
		this(src.name, src.relativePath);
		attrs.putAll(src.attrs);
		children.addAll(src.children);
	}

	public String getName() {
		return name;
	}

	public String getAttrValue(String attrName) {
		return attrs.get(attrName);
	}

	public void setAttrValue(String attrName, String value) {
		attrs.put(attrName, value);
	}

	public LinkedHashMap<String, String> getAttrs() {
		return attrs;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public List<MOMLElement> getChildren() {
		return children;
	}

	/**
	 * Parses a document; the root and every element in it get the given relative path.
	 */
	public static MOMLElement parse(InputStream is, String relativePath) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		MOMLElement root = null;
		ArrayList<MOMLElement> stack = new ArrayList<MOMLElement>();
		for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
			if (ev == XmlPullParser.START_TAG) {
				MOMLElement el = new MOMLElement(parser.getName(), relativePath);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					el.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (stack.isEmpty()) {
					root = el;
				} else {
					stack.get(stack.size() - 1).children.add(el);
				}
				stack.add(el);
			} else if (ev == XmlPullParser.END_TAG) {
				stack.remove(stack.size() - 1);
			}
		}
		return root;
	}
}
