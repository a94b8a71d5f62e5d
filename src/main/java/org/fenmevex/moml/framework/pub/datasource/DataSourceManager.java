/*
 * Loads the XML file behind each DATASOURCE element and keeps the nodes its xpath selects in a
 * static map, keyed first by context id and then by data source id. A later source with the same
 * pair of ids replaces the earlier one. getDataSourceNode is package-private and is how
 * XpathManager, in the same package, picks single nodes.
 */
package org.fenmevex.moml.framework.pub.datasource;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DATASOURCE elements of the documents: id="…" names the nodes that xpath="…" selects in the
 * XML file src="…", kept for each MOMLContext by its id.
 */
public class DataSourceManager {
	/**
	 * The map is static, so data sources outlive any one MOMLView; contexts are kept apart only by
	 * their getId() values.
	 */
	private static final HashMap<String, HashMap<String, NodeList>> dataSources = new HashMap<String, HashMap<String, NodeList>>();

	public static void addDataSource(MOMLContext context, MOMLElement dataSourceElement) {
		String path = MOMLMisc.resolvePath(dataSourceElement.getRelativePath(), dataSourceElement.getAttrValue("src"));
		try {
			// A missing resource, unparsable XML or a bad xpath goes to setError and stores
			// nothing, so the id keeps whatever it held before.
			InputStream is = context.getResFileManager().getResource(path);
			org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			is.close();
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(dataSourceElement.getAttrValue("xpath"), doc, XPathConstants.NODESET);
			HashMap<String, NodeList> sources = dataSources.get(context.getId());
			if (sources == null) {
				sources = new HashMap<String, NodeList>();
				dataSources.put(context.getId(), sources);
			}
			sources.put(dataSourceElement.getAttrValue("id"), nodes);
		} catch (Exception e) {
			context.setError("dataSource", dataSourceElement, "can't read " + path + ": " + e);
		}
	}

	/** 0 for a data source that isn't there. */
	public static int getDataSourceNodeSize(String contextId, String dataSourceId) {
		NodeList nodes = dataSources.containsKey(contextId) ? dataSources.get(contextId).get(dataSourceId) : null;
		return nodes == null ? 0 : nodes.getLength();
	}

	static Node getDataSourceNode(String contextId, String dataSourceId, int index) {
		// The size check maps a missing context, a missing source and an index past the end all to
		// null. For example, with 3 nodes, index 3 returns null without calling item.
		return index < getDataSourceNodeSize(contextId, dataSourceId) ? dataSources.get(contextId).get(dataSourceId).item(index) : null;
	}
}
