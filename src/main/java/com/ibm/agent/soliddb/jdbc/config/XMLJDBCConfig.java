package com.ibm.agent.soliddb.jdbc.config;

import com.ibm.agent.soliddb.jdbc.ext.RegionKeyTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The JDBC configuration of the jdbc:ceta: driver, read from an XML file:
 * <pre>
 * &lt;jdbc-config connection-cache="false"&gt;
 *   &lt;datasource name="tickerrange" driver="..." url="jdbc:ceta://host:port/role"&gt;
 *     &lt;property name="user" value="..."/&gt;
 *     &lt;regionkey type="hash"/&gt; | &lt;regionkey type="range" min="0" step="200"/&gt; |
 *     &lt;regionkey type="list"&gt;&lt;key value="regex" region="REGIONA"/&gt;...&lt;/regionkey&gt;
 *     &lt;transform class="..."&gt;&lt;property name="..." value="..."/&gt;&lt;/transform&gt;
 *   &lt;/datasource&gt;
 * &lt;/jdbc-config&gt;
 * </pre>
 * One instance is kept per file name. The file is read again when it changes; each reading takes
 * a new version, higher than every version before it.
 */
public class XMLJDBCConfig {
	public static final String JDBCCONFIG_FILENAME = "ceta-jdbc-config.xml";

	private static final HashMap<String, XMLJDBCConfig> instances = new HashMap<String, XMLJDBCConfig>();
	private static long lastVersion = -1;

	private final File file;
	private long lastModified;
	private long version;
	private boolean connectionCache;
	private HashMap<String, CETADataSourceInfo> dataSources;

	/**
	 * @param fileName the config file, or null for JDBCCONFIG_FILENAME in the working directory
	 */
	public static XMLJDBCConfig getInstance(String fileName) throws Exception {
		if (fileName == null) {
			fileName = JDBCCONFIG_FILENAME;
		}
		synchronized (instances) {
			XMLJDBCConfig config = instances.get(fileName);
			if (config == null) {
				config = new XMLJDBCConfig(new File(fileName));
				instances.put(fileName, config);
			}
			return config;
		}
	}

	private XMLJDBCConfig(File file) throws Exception {
		this.file = file;
		load();
	}

	public synchronized long getVersion() {
		check();
		return version;
	}

	public synchronized boolean useConnectionCache() {
		check();
		return connectionCache;
	}

	/**
	 * @return the data source of that name, or null when none is defined
	 */
	public synchronized CETADataSourceInfo getDataSource(String name) {
		check();
		return dataSources.get(name);
	}

	/**
	 * A file that changed is read again; if it can't be read, the last good reading stays.
	 */
	private void check() {
		if (file.lastModified() != lastModified) {
			try {
				load();
			} catch (Exception e) {
				e.printStackTrace();
				lastModified = file.lastModified();
			}
		}
	}

	private void load() throws Exception {
		long modified = file.lastModified();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		HashMap<String, CETADataSourceInfo> map = new HashMap<String, CETADataSourceInfo>();
		for (Element ds : children(root, "datasource")) {
			CETADataSourceInfo info = new CETADataSourceInfo(ds.getAttribute("name"), ds.getAttribute("driver"),
					ds.getAttribute("url"), properties(ds));
			for (Element rk : children(ds, "regionkey")) {
				info.setRegionKey(regionKey(rk));
			}
			for (Element tf : children(ds, "transform")) {
				RegionKeyTransform transform = (RegionKeyTransform) Class.forName(tf.getAttribute("class")).newInstance();
				transform.initialize(properties(tf));
				info.setTransform(transform);
			}
			map.put(info.getName(), info);
		}
		dataSources = map;
		connectionCache = Boolean.parseBoolean(root.getAttribute("connection-cache"));
		lastModified = modified;
		synchronized (instances) {
			version = ++lastVersion;
		}
	}

	private static RegionKey regionKey(Element rk) throws Exception {
		String type = rk.getAttribute("type");
		if (type.equals("hash")) {
			return new HashRegionKey();
		}
		if (type.equals("range")) {
			return new RangeRegionKey(Integer.parseInt(rk.getAttribute("min")), Integer.parseInt(rk.getAttribute("step")));
		}
		if (type.equals("list")) {
			ArrayList<Element> keys = children(rk, "key");
			String[] values = new String[keys.size()];
			String[] regions = new String[keys.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = keys.get(i).getAttribute("value");
				regions[i] = keys.get(i).getAttribute("region");
			}
			return new ListRegionKey(values, regions);
		}
		throw new Exception("unknown regionkey type: " + type);
	}

	private static Properties properties(Element parent) {
		Properties p = new Properties();
		for (Element e : children(parent, "property")) {
			p.setProperty(e.getAttribute("name"), e.getAttribute("value"));
		}
		return p;
	}

	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}
