/*
 * Parses the cluster config file once with DOM, fills its maps in a fixed order and afterwards
 * only answers lookups from them. The constructor reads regions, then server groups, then server
 * types, where parseServerType also fills the per-region ports, then extensions, keeping the
 * LoaderExtension properties, then grid agents. Data sources come from a ResourceConfig over the
 * same file, and the loader config is built last from the kept properties. The getters return the
 * live maps, not copies.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.config.ResourceConfig;
import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerGroupInfo;
import com.ibm.agent.region.ServerTypeInfo;
import com.ibm.agent.soliddb.loader.LoadInfo;
import com.ibm.agent.soliddb.loader.extension.LoaderExtension;
import com.ibm.agent.soliddb.loader.extension.LoaderExtensionConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The cluster config, read once per JVM: regions, the solidDB server type and the user server
 * types, server groups, extensions, grid agents and data sources (the resources element, read by
 * ResourceConfig). The loader settings are the properties of the LoaderExtension extension.
 */
public class XMLCETAConfig {
	private static final String COMPONENT = XMLCETAConfig.class.getName();
	private static final String ROOT = "ceta";

	/**
	 * Set only by getInstance(String); the file name given to any later call is ignored.
	 */
	private static XMLCETAConfig instance = null;

	/**
	 * Stays true without a regions element; with several, the last one's flag wins.
	 */
	private boolean regionsAutoStart = true;
	/**
	 * Keeps the region order of the file; a repeated region name keeps its first place but the
	 * last autostart value.
	 */
	private final LinkedHashMap<String, Boolean> regionNameAndAutoStarts = new LinkedHashMap<String, Boolean>();
	private final HashMap<String, String> solidDBDirs = new HashMap<String, String>();
	/**
	 * Keyed by "type@region", so type "web" with port 7000 in region "east" is stored under
	 * "web@east".
	 */
	private final HashMap<String, Integer> regionPorts = new HashMap<String, Integer>();
	private ServerTypeInfo solidDBServerTypeInfo = null;
	private final HashMap<String, ServerTypeInfo> serverTypeInfos = new HashMap<String, ServerTypeInfo>();
	private final HashMap<String, ServerGroupInfo> serverGroupInfos = new HashMap<String, ServerGroupInfo>();
	private final HashMap<String, ExtensionInfo> extensionInfos = new HashMap<String, ExtensionInfo>();
	private final HashMap<String, GridAgentInfo> gridAgentInfos = new HashMap<String, GridAgentInfo>();
	private final Map<String, DataSourceInfo> dataSourceInfos;
	private final LoaderExtensionConfig loaderConfig;

	/**
	 * Reads the file on the first call; later calls return the instance already read.
	 */
	public static synchronized XMLCETAConfig getInstance(String fileName) throws Exception {
		if (instance == null) {
			// If the constructor throws, instance stays null and the next call reads the file
			// again.
			instance = new XMLCETAConfig(fileName);
		}
		return instance;
	}

	public static synchronized XMLCETAConfig getInstance() {
		// Null until getInstance(String) has succeeded.
		return instance;
	}

	public static String getRoot() {
		return ROOT;
	}

	private XMLCETAConfig(String fileName) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(XMLConfigReader.getConfigInputSource(fileName)).getDocumentElement();
		Log.info("CET00004I", COMPONENT, "<init>", XMLConfigReader.getParsedFileName(fileName));

		Properties loaderParams = new Properties();
		for (Element regions : XMLRecordDef.children(root, "regions")) {
			this.regionsAutoStart = getBoolean(regions, "autostart");
			for (Element region : XMLRecordDef.children(regions, "region")) {
				String name = region.getAttribute("name");
				this.regionNameAndAutoStarts.put(name, getBoolean(region, "autostart"));
				// Only regions with the attribute get an entry, so getSolidDBDir returns null for
				// the rest.
				if (region.hasAttribute("soliddbdir")) {
					this.solidDBDirs.put(name, region.getAttribute("soliddbdir"));
				}
			}
		}
		for (Element groups : XMLRecordDef.children(root, "servergroups")) {
			for (Element group : XMLRecordDef.children(groups, "servergroup")) {
				HashSet<Pattern> patterns = new HashSet<Pattern>();
				for (Element server : XMLRecordDef.children(group, "server")) {
					// A pattern that does not compile throws PatternSyntaxException and fails the
					// whole read.
					patterns.add(Pattern.compile(server.getAttribute("pattern")));
				}
				// Null when the attribute is absent, unlike an empty list; ports="7000, 7001"
				// gives [7000, 7001], and a part that is not a number throws
				// NumberFormatException.
				ArrayList<Integer> ports = null;
				if (group.hasAttribute("ports")) {
					ports = new ArrayList<Integer>();
					for (String port : group.getAttribute("ports").split(",")) {
						ports.add(Integer.valueOf(port.trim()));
					}
				}
				String name = group.getAttribute("name");
				this.serverGroupInfos.put(name, new ServerGroupInfo(name, patterns, ports));
			}
		}
		for (Element types : XMLRecordDef.children(root, "servertypes")) {
			for (Element type : XMLRecordDef.children(types, "soliddb")) {
				this.solidDBServerTypeInfo = parseServerType(type, RegionManager.SOLIDDB_SERVERTYPENAME,
						RegionManager.SOLIDDB_SERVERTYPE);
				// Unlike getBoolean, an absent diskless attribute reads as the empty string and so
				// as false; with several soliddb elements the last one wins.
				this.solidDBServerTypeInfo.setDiskless(Boolean.parseBoolean(type.getAttribute("diskless")));
			}
			for (Element type : XMLRecordDef.children(types, "servertype")) {
				String name = type.getAttribute("name");
				// A missing or non-numeric type attribute throws NumberFormatException.
				this.serverTypeInfos.put(name, parseServerType(type, name, Integer.parseInt(type.getAttribute("type"))));
			}
		}
		// Without a soliddb element a default type with no group and no extension refs is used, so
		// getSolidDBServerTypeInfo is not null once reading succeeds.
		if (this.solidDBServerTypeInfo == null) {
			this.solidDBServerTypeInfo = new ServerTypeInfo(RegionManager.SOLIDDB_SERVERTYPENAME,
					RegionManager.SOLIDDB_SERVERTYPE, null, new ArrayList<String>());
		}
		for (Element extensions : XMLRecordDef.children(root, "extensions")) {
			for (Element extension : XMLRecordDef.children(extensions, "extension")) {
				String name = extension.getAttribute("name");
				String className = extension.getAttribute("class");
				Properties params = getProperties(extension);
				this.extensionInfos.put(name, new ExtensionInfo(name, className, params));
				// Matched by class name; with several loader extensions the last one's properties
				// are used, with none the empty Properties made above.
				if (className.equals(LoaderExtension.class.getName())) {
					loaderParams = params;
				}
			}
		}
		for (Element gridAgents : XMLRecordDef.children(root, "gridagents")) {
			for (Element gridAgent : XMLRecordDef.children(gridAgents, "gridagent")) {
				this.gridAgentInfos.put(gridAgent.getAttribute("name"),
						new GridAgentInfo(gridAgent.getAttribute("class"), getProperties(gridAgent)));
			}
		}
		// ResourceConfig is given the same file name and reads the data sources itself.
		this.dataSourceInfos = new ResourceConfig(fileName).getDataSourceInfos();
		this.loaderConfig = new LoaderExtensionConfig(loaderParams);
		Log.info("CET00005I", COMPONENT, "<init>", fileName);
	}

	/**
	 * A server type: its counts, server group and extension refs, and its port per region.
	 */
	private ServerTypeInfo parseServerType(Element type, String name, int serverType) {
		ArrayList<String> extensionRefs = new ArrayList<String>();
		for (Element ref : XMLRecordDef.children(type, "extensionref")) {
			extensionRefs.add(ref.getAttribute("name"));
		}
		// Null when the type names no server group.
		String groupRef = type.hasAttribute("servergroupref") ? type.getAttribute("servergroupref") : null;
		ServerTypeInfo info = new ServerTypeInfo(name, serverType, groupRef, extensionRefs);
		if (type.hasAttribute("primary")) info.setNumberOfPrimary(Integer.parseInt(type.getAttribute("primary")));
		if (type.hasAttribute("secondary")) info.setNumberOfSecondary(Integer.parseInt(type.getAttribute("secondary")));
		if (type.hasAttribute("replicas")) info.setNumberOfReplicas(Integer.parseInt(type.getAttribute("replicas")));
		if (type.hasAttribute("spares")) info.setNumberOfSpares(Integer.parseInt(type.getAttribute("spares")));
		for (Element port : XMLRecordDef.children(type, "regionport")) {
			// The key uses the name passed in, so solidDB ports are stored under the fixed solidDB
			// type name; a non-numeric port throws NumberFormatException.
			this.regionPorts.put(name + "@" + port.getAttribute("region"), Integer.valueOf(port.getAttribute("port")));
		}
		return info;
	}

	/**
	 * An absent attribute counts as true; any other value than "true" as false.
	 */
	private static boolean getBoolean(Element e, String attr) {
		// Boolean.parseBoolean ignores case, so "TRUE" reads as true while "yes" reads as false.
		return !e.hasAttribute(attr) || Boolean.parseBoolean(e.getAttribute(attr));
	}

	private static Properties getProperties(Element e) {
		Properties params = new Properties();
		for (Element p : XMLRecordDef.children(e, "property")) {
			// A repeated property name keeps its last value.
			params.setProperty(p.getAttribute("name"), p.getAttribute("value"));
		}
		return params;
	}

	public boolean getRegionsAutoStart() {
		return this.regionsAutoStart;
	}

	public LinkedHashMap<String, Boolean> getRegionNameAndAutoStarts() {
		// The live map, so a change by a caller shows to every later caller.
		return this.regionNameAndAutoStarts;
	}

	public ServerTypeInfo getSolidDBServerTypeInfo() {
		return this.solidDBServerTypeInfo;
	}

	public HashMap<String, ServerTypeInfo> getServerTypeInfos() {
		return this.serverTypeInfos;
	}

	/**
	 * The user server type with the given number, or null.
	 */
	public ServerTypeInfo getServerTypeInfo(int serverType) {
		// A linear scan over the user types only, so the solidDB type is never found here; if two
		// types share a number, HashMap order decides which is returned.
		for (ServerTypeInfo info : this.serverTypeInfos.values()) {
			if (info.getServerType() == serverType) {
				return info;
			}
		}
		return null;
	}

	public HashMap<String, ServerGroupInfo> getServerGroupInfos() {
		return this.serverGroupInfos;
	}

	/**
	 * Null when the region names no solidDB directory.
	 */
	public String getSolidDBDir(String regionName) {
		return this.solidDBDirs.get(regionName);
	}

	/**
	 * The port of the server type in the region, or -1 when none is set.
	 */
	public int getRegionPort(String serverTypeName, String regionName) {
		Integer port = this.regionPorts.get(serverTypeName + "@" + regionName);
		return (port == null) ? -1 : port;
	}

	public ExtensionInfo getExtensionInfo(String ref) {
		return this.extensionInfos.get(ref);
	}

	public GridAgentInfo getGridAgentInfo(String ref) {
		return this.gridAgentInfos.get(ref);
	}

	public Map<String, DataSourceInfo> getDataSourceInfos() {
		return this.dataSourceInfos;
	}

	/**
	 * The loader getters all read the LoaderExtensionConfig built from the loader extension's
	 * properties.
	 */
	public boolean getEnablePreload() {
		return this.loaderConfig.getEnablePreload();
	}

	public boolean getEnableUpdate() {
		return this.loaderConfig.getEnableUpdate();
	}

	public String getMasterDataSourceName() {
		return this.loaderConfig.getMasterDataSourceName();
	}

	public String getReplicaDataSourceName() {
		return this.loaderConfig.getReplicaDataSourceName();
	}

	public Collection<LoadInfo> getLoadInfos() {
		return this.loaderConfig.getLoadInfos();
	}

	public LoadInfo getLoadInfo(String recordType) {
		return this.loaderConfig.getLoadInfo(recordType);
	}
}
