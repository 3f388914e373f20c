package com.ibm.agent.exa.config;

import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageFactory;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.SimpleMessage;
import com.ibm.agent.exa.entity.AgentMetaData;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.EntityType;
import com.ibm.agent.exa.impl.RelationMetaDataImpl;
import com.ibm.agent.exa.replicate.Accelerator;
import com.ibm.agent.exa.tool.AgentDataExportMessageHandler;

import java.io.InputStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The agent definition file (agentdef.xml), read through XMLAgentConfigReader:
 * <pre>
 * &lt;agentdefinition package="..." version="..."&gt;
 *   &lt;entity type="..." tablename="..." class="WrapperClassName" package="..." extended="false"
 *           single="false" maxcount="0" diskbase="false"&gt;
 *     &lt;attribute name="..." type="int|long|...|(child entity type)" column="..." primarykey="true"
 *                relationto="(parent column)" maxlength="0" compress="false" dbencript="false" default="..."/&gt;
 *   &lt;/entity&gt;
 *   &lt;message type="..." class="(Message class, default SimpleMessage)"/&gt;
 *   &lt;agent type="(root entity type)"&gt;
 *     &lt;handler message="..." class="(MessageHandler class)"&gt;&lt;post message="..."/&gt;&lt;/handler&gt;
 *   &lt;/agent&gt;
 *   &lt;replicator driver="(JDBC driver class)" url="(JDBC URL, default: the region's solidDB)" user="..." password="..."
 *               standalone="false"&gt;
 *     &lt;accelerator class="..."&gt;&lt;property name="..." value="..."/&gt;&lt;/accelerator&gt;
 *   &lt;/replicator&gt;
 * &lt;/agentdefinition&gt;
 * </pre>
 * An attribute whose type is another entity's type holds that entity's set; the child's
 * attributes that have relationto take their values from the named parent columns.
 */
public class XMLAgentConfig {
	static XMLAgentConfig instance = null;

	Element root;
	String version;
	String packageName;
	HashSet<String> diskbase = new HashSet<String>();
	/**
	 * entity type to the relationto value of each of its columns
	 */
	HashMap<String, String[]> relationTo = new HashMap<String, String[]>();
	ArrayList<String> types = new ArrayList<String>();

	public static synchronized XMLAgentConfig getInstance(String fileName) throws Exception {
		instance = new XMLAgentConfig(fileName);
		return instance;
	}

	/**
	 * @return the configuration read last.
	 */
	public static synchronized XMLAgentConfig getInstance() {
		return instance;
	}

	XMLAgentConfig(String fileName) throws Exception {
		InputSource source = XMLAgentConfigReader.getConfigInputSource(fileName);
		InputStream in = source.getByteStream();
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		} finally {
			in.close();
		}
		version = attr(root, "version", "");
		packageName = attr(root, "package", null);
	}

	public String getVersion() {
		return version;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isDiskbase(EntityMetaData md) {
		return diskbase.contains(md.getType());
	}

	/**
	 * Registers every entity of the file in EntityMetaDataCatalog.
	 */
	public void defineEntityOnly() throws Exception {
		NodeList entities = root.getElementsByTagName("entity");
		for (int i = 0; i < entities.getLength(); i++) {
			Element e = (Element) entities.item(i);
			String type = attr(e, "type", null);
			if (type == null) {
				throw new Exception("entity without type in agent definition");
			}
			EntityMetaData md = new EntityMetaData(type, attr(e, "tablename", type), attr(e, "package", packageName),
					attr(e, "class", type), bool(e, "extended"), bool(e, "single"),
					Integer.parseInt(attr(e, "maxcount", "0")));
			NodeList attributes = e.getElementsByTagName("attribute");
			String[] relation = new String[attributes.getLength()];
			for (int j = 0; j < attributes.getLength(); j++) {
				Element a = (Element) attributes.item(j);
				String name = attr(a, "name", null);
				String t = attr(a, "type", null);
				if (name == null || t == null) {
					throw new Exception("attribute without name or type in entity " + type);
				}
				int code = EntityType.typeCode(t);
				md.addColumn(name, (code < 0) ? EntityType.ENTITYSET : code, attr(a, "column", name), (code < 0) ? t : null,
						bool(a, "primarykey"), Integer.parseInt(attr(a, "maxlength", "0")), bool(a, "compress"),
						bool(a, "dbencript"), toValue(code, attr(a, "default", null)));
				relation[j] = attr(a, "relationto", null);
			}
			if (bool(e, "diskbase")) {
				diskbase.add(type);
			}
			relationTo.put(type, relation);
			if (!types.contains(type)) {
				types.add(type);
			}
			EntityMetaDataCatalog.getInstance().add(md);
		}
	}

	/**
	 * Joins each child entity to the parent that holds its set: child columns with relationto
	 * take the parent columns of that name, listed in the order of the parent's primary key.
	 */
	public void defineMetaData() throws Exception {
		EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
		for (String type : types) {
			EntityMetaData parent = catalog.get(type);
			for (int i = 0; i < parent.getColumnCount(); i++) {
				if (parent.getColumnType(i) != EntityType.ENTITYSET) {
					continue;
				}
				EntityMetaData child = catalog.get(parent.getColumnEntitySetType(i));
				if (child == null) {
					throw new Exception("unknown type " + parent.getColumnEntitySetType(i) + " of " + type + "." + parent.getColumnName(i));
				}
				String[] relation = relationTo.get(child.getType());
				int[] parentColumns = new int[relation.length];
				int n = 0;
				for (int j = 0; j < relation.length; j++) {
					parentColumns[j] = (relation[j] == null) ? -1 : parent.getColumnIndex(relation[j]);
					if (relation[j] != null && parentColumns[j] < 0) {
						throw new Exception("unknown relationto " + relation[j] + " of " + child.getType());
					}
					n += (parentColumns[j] < 0) ? 0 : 1;
				}
				int[] to = new int[n];
				int[] from = new int[n];
				int c = 0;
				for (int pk : parent.getPrimaryKeyIndex()) {
					for (int j = 0; j < relation.length; j++) {
						if (parentColumns[j] == pk) {
							to[c] = pk;
							from[c++] = j;
						}
					}
				}
				for (int j = 0; j < relation.length && c < n; j++) {
					if (parentColumns[j] >= 0 && !contains(from, c, j)) {
						to[c] = parentColumns[j];
						from[c++] = j;
					}
				}
				child.setRelationToParent(new RelationMetaDataImpl(parent, to, from));
			}
		}
	}

	/**
	 * Defines the message types and, for each entity type that is no other's child, its agent
	 * type with its handlers; every agent type takes "$EXPORT$" (tool.AgentDataExport).
	 */
	public void defineAgents() throws Exception {
		MessageFactory factory = MessageFactory.getFactory();
		factory.addMessage("$EXPORT$", SimpleMessage.class);
		NodeList messages = root.getElementsByTagName("message");
		for (int i = 0; i < messages.getLength(); i++) {
			Element m = (Element) messages.item(i);
			factory.addMessage(attr(m, "type", null), load(attr(m, "class", SimpleMessage.class.getName())).asSubclass(Message.class));
		}
		EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
		NodeList agents = root.getElementsByTagName("agent");
		for (String type : types) {
			EntityMetaData md = catalog.get(type);
			if (md.getRelationToParent() != null) {
				continue;
			}
			AgentMetaData am = new AgentMetaData(md);
			am.addMessageHandler("$EXPORT$", AgentDataExportMessageHandler.class, null);
			for (int i = 0; i < agents.getLength(); i++) {
				Element a = (Element) agents.item(i);
				if (!type.equals(a.getAttribute("type"))) {
					continue;
				}
				NodeList handlers = a.getElementsByTagName("handler");
				for (int j = 0; j < handlers.getLength(); j++) {
					Element h = (Element) handlers.item(j);
					NodeList posts = h.getElementsByTagName("post");
					ArrayList<String> postNames = (posts.getLength() == 0) ? null : new ArrayList<String>();
					for (int k = 0; k < posts.getLength(); k++) {
						postNames.add(((Element) posts.item(k)).getAttribute("message"));
					}
					am.addMessageHandler(attr(h, "message", null), load(attr(h, "class", null)).asSubclass(MessageHandler.class), postNames);
				}
			}
			catalog.addAgentMetaData(am);
		}
	}

	/**
	 * @return driver (class), url, user, password and standalone of the replicator element, or null without one
	 */
	public Properties getReplicator() {
		NodeList r = root.getElementsByTagName("replicator");
		if (r.getLength() == 0) {
			return null;
		}
		Properties p = new Properties();
		for (String name : new String[] { "driver", "url", "user", "password", "standalone" }) {
			p.setProperty(name, attr((Element) r.item(0), name, ""));
		}
		return p;
	}

	/**
	 * @return the replicator's accelerator with its properties set, or null without one
	 */
	public Accelerator createAccelerator() throws Exception {
		NodeList a = root.getElementsByTagName("accelerator");
		if (a.getLength() == 0) {
			return null;
		}
		Element e = (Element) a.item(0);
		Accelerator ac = (Accelerator) load(attr(e, "class", null)).getDeclaredConstructor().newInstance();
		Properties p = new Properties();
		NodeList props = e.getElementsByTagName("property");
		for (int i = 0; i < props.getLength(); i++) {
			Element pe = (Element) props.item(i);
			p.setProperty(pe.getAttribute("name"), pe.getAttribute("value"));
		}
		ac.setProperties(p);
		return ac;
	}

	static Class<?> load(String className) throws ClassNotFoundException {
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}

	static boolean contains(int[] a, int len, int v) {
		for (int i = 0; i < len; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	static String attr(Element e, String name, String def) {
		String v = e.getAttribute(name);
		return (v == null || v.length() == 0) ? def : v;
	}

	static boolean bool(Element e, String name) {
		return Boolean.parseBoolean(attr(e, name, "false"));
	}

	static Object toValue(int type, String s) {
		if (s == null) {
			return null;
		}
		switch (type) {
		case EntityType.BYTE: return Byte.valueOf(s);
		case EntityType.INT: return Integer.valueOf(s);
		case EntityType.LONG: return Long.valueOf(s);
		case EntityType.SHORT: return Short.valueOf(s);
		case EntityType.DOUBLE: return Double.valueOf(s);
		case EntityType.FLOAT: return Float.valueOf(s);
		case EntityType.STRING: return s;
		case EntityType.DATE: return Date.valueOf(s);
		case EntityType.TIME: return Time.valueOf(s);
		case EntityType.TIMESTAMP: return Timestamp.valueOf(s);
		case EntityType.BOOLEAN: return Boolean.valueOf(s);
		default: return null;
		}
	}
}
