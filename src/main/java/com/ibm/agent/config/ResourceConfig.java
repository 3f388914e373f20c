/*
 * Reads JDBC data source definitions from an XML configuration file into a map keyed by data
 * source name, filled during construction. The file is first read in the old layout, which has a
 * top-level resources element. Only if that element is missing is the file read again, this time
 * looking for resources under the root element named by XMLCETAConfig.
 */
package com.ibm.agent.config;

import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.agent.soliddb.XMLConfigReader;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResourceConfig {
	private static final String COMPONENT = ResourceConfig.class.getName();
	private static final String ROOT = "/resources";
	private static final String CETA_RESOURCES = "resources";
	private static final String DATASOURCE = "datasource";
	private static final String DATASOURCE_NAME = "@name";
	private static final String JDBC = "jdbc";
	private static final String JDBC_URL = "@url";
	private static final String JDBC_CLASS = "@class";
	private static final String JDBC_USER = "@user";
	private static final String JDBC_PASSWORD = "@password";

	/**
	 * A later entry with the same name replaces an earlier one.
	 */
	private final Map<String, DataSourceInfo> dataSourceInfos = new HashMap<String, DataSourceInfo>();
	public ResourceConfig(String fileName)throws Exception {
		parseFile(fileName);
	}

	/**
	 * Returns the internal map itself, so changes made by a caller are seen by this object.
	 */
	public Map<String, DataSourceInfo> getDataSourceInfos() {
		return dataSourceInfos;
	}

	private void parseFile(String fileName) throws Exception {

		InputSource inputSource = XMLConfigReader.getConfigInputSource(fileName);
		String parsedFileName = XMLConfigReader.getParsedFileName(fileName);
		Log.info("CET00004I", COMPONENT, "parseFile", parsedFileName);
		// The first pass returns false only when /resources is absent, and by then it has added
		// nothing, so the second pass starts from an empty map.
		boolean oldformat=parseFile(inputSource, false);

		//not in the old format, so parse the new format
		if (!oldformat) {
			// Fetches a new input source for the second pass instead of reusing the one the first
			// pass read.
			inputSource = XMLConfigReader.getConfigInputSource(fileName);
			parseFile(inputSource, true);
		}

		Log.info("CET00005I", COMPONENT, "parseFile");
	}

	/**
	 * Returns true whenever the layout was found or an XPath error occurred; an XPath error is
	 * logged as CET00047E and ends the pass, keeping the entries already stored.
	 */
	private boolean parseFile(InputSource inputSource, boolean newformat) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			Node root=null;
			if (newformat) {
				Node cetaRoot = (Node) xpath.evaluate("/"+XMLCETAConfig.getRoot(), inputSource, XPathConstants.NODE);
				root = (Node) xpath.evaluate(CETA_RESOURCES, cetaRoot, XPathConstants.NODE);
			} else {
				root = (Node) xpath.evaluate(ROOT, inputSource, XPathConstants.NODE);
				if (root==null) {
					return false;
				}
			}

			xpath = XPathFactory.newInstance().newXPath();
			NodeList dsNodeList = (NodeList) xpath.evaluate(DATASOURCE, root, XPathConstants.NODESET);
			int numNodes = dsNodeList.getLength();
			for (int i = 0; i < numNodes; i++) {
				Node dsNode = dsNodeList.item(i);
				String dsName = null;
				String jdbcClass = null;
				String jdbcUrl = null;
				String jdbcUser = null;
				String jdbcPassword = null;
				if (dsNode != null) {
					dsName = (String) xpath.evaluate(DATASOURCE_NAME, dsNode, XPathConstants.STRING);
					Node jdbcNode = (Node) xpath.evaluate(JDBC, dsNode, XPathConstants.NODE);
					if (jdbcNode != null) {
						jdbcClass = (String) xpath.evaluate(JDBC_CLASS, jdbcNode, XPathConstants.STRING);
						jdbcUrl = (String) xpath.evaluate(JDBC_URL, jdbcNode, XPathConstants.STRING);
						// The URL can be given as the url attribute or as the text inside the jdbc
						// element; the attribute is used when it is not empty.
						if ((jdbcUrl==null || jdbcUrl.length()==0) && jdbcNode.getFirstChild()!=null) {
							jdbcUrl = jdbcNode.getFirstChild().getNodeValue();
						}
						jdbcUser = (String) xpath.evaluate(JDBC_USER, jdbcNode, XPathConstants.STRING);
						jdbcPassword = (String) xpath.evaluate(JDBC_PASSWORD, jdbcNode, XPathConstants.STRING);
					}
				}
				// XPath string evaluation gives an empty string for a missing attribute, so this
				// check skips only entries that have no jdbc element.
				if ( dsName == null || jdbcClass==null || jdbcUrl == null) {
					Log.error("CET00046E", COMPONENT, "parseFile");
					continue;
				}
				// Name, class, URL and user are trimmed; the password is kept exactly as read.
				dsName = dsName.trim();
				jdbcClass= jdbcClass.trim();
				jdbcUrl = jdbcUrl.trim();
				if (jdbcUser!=null) {
					jdbcUser = jdbcUser.trim();
				}
				DataSourceInfo dsInfo = new DataSourceInfo(dsName, jdbcClass, jdbcUrl, jdbcUser, jdbcPassword);
				dataSourceInfos.put(dsName, dsInfo);
				Log.info("CET00006I", COMPONENT, "parseFile", dsInfo);
			}
		}catch (XPathExpressionException e) {
			e.printStackTrace();
			Log.error("CET00047E", COMPONENT, "parseFile", e.getMessage());
		}


		return true;
	}
}
