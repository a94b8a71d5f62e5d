package org.fenmevex.moml.framework.pub.datasource;

import java.util.HashMap;

import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Evaluates xpath expressions against the data source node selected last in each MOMLContext.
 */
public class XpathManager {
	private static final HashMap<String, Node> selected = new HashMap<String, Node>();

	public void xpathSaveDataSource(String contextId, String dataSourceId, int index) {
		selected.put(contextId, DataSourceManager.getDataSourceNode(contextId, dataSourceId, index));
	}

	/** The expression's value as a string; "" when there is no node or the expression fails. */
	public String xpathEvaluate(String contextId, String expression) {
		Node node = selected.get(contextId);
		try {
			return node == null ? "" : XPathFactory.newInstance().newXPath().evaluate(expression, node);
		} catch (Exception e) {
			return "";
		}
	}
}
