/*
 * Reads an XML agent definition with XPath and turns it into metadata installed into an
 * AgentManager: the default data source and schema, the environment type, record definitions,
 * agent and service types, handler packages with their messages, resolvers and queries, and a
 * transaction listener. Start-service and startup entries are only collected into property maps
 * that callers read through getters. All work happens in the constructor, and the order of
 * sections matters: agent record names are gathered before any record is parsed, and records are
 * parsed before the agents, services and packages that look them up in recordMap. Each instance
 * keeps its own maps, while the set of message-handler classes is static and shared by every
 * instance.
 */
package com.ibm.agent.config;

import com.ibm.agent.RecordTypes;
import com.ibm.agent.Resolver;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.impl.QueryRecordSetMetaInfo;
import com.ibm.agent.impl.RecordMetaInfoImpl;
import com.ibm.agent.manager.AgentHandlerPackage;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.AgentPackage;
import com.ibm.agent.manager.AgentTypeMetaInfo;
import com.ibm.agent.manager.MessageMetaInfo;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordPackage;
import com.ibm.agent.manager.RelationSetMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.manager.TransactionListener;
import com.ibm.agent.objectgrid.AgentServer;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each instance is filled once by its constructor and is not reparsed; the agentManager passed in
 * receives every installed package, and partitionID tags every log call made while parsing.
 */
public class XMLConfig {

   /**
    * Read once when the class loads; every informational log line in the parser is guarded by this
    * flag, so with it off only warnings and errors are logged.
    */
   private static boolean SHOW_CONFIG;
   private final static String COMPONENT = XMLConfig.class.getName();

   static {
      // The default "false" means the feature is on only when the system property ShowConfig is
      // set to "true" in any letter case, for example -DShowConfig=TRUE.
      String value = System.getProperty("ShowConfig", "false");
      if (value != null && value.equalsIgnoreCase("true")) {
         SHOW_CONFIG = true;
      } else {
         SHOW_CONFIG = false;
      }
   }

   /**
    * The only absolute XPath here; every other constant is relative and is evaluated against this
    * root element or one of its descendants. Constants starting with "@" select an attribute node,
    * whose getNodeValue() returns the attribute text.
    */
   private static final String ROOT = "/agentdefinition";

   /**
    * "text()" picks the first text node directly under the datasource element, so the data source
    * name is the element body while the schema comes from its attribute.
    */
   private static final String DATASOURCE_TEXT = "datasource/text()";
   private static final String DATASOURCE_SCHEMA = "datasource/@schema";

   /**
    * The environment element is optional; when present its type must be one of the two values
    * below, compared ignoring case.
    */
   private static final String ENVIRONMENT = "environment";
   private static final String ENVIRONMENT_TYPE = "@type";
   private static final String ENVIRONMENT_TYPE_J2EE = "J2EE";
   private static final String ENVIRONMENT_TYPE_J2SE = "J2SE";
   private static final String ENVIRONMENT_AGENTPERSISTENCY = "@agentpersistency";

   private static final String RECORD = "record";
   private static final String RECORD_SCHEMA = "@schema";
   private static final String RECORD_TYPE = "@type";
   private static final String RECORD_TABLE = "@table";
   private static final String RECORD_PERSISTENT = "@persistent";
   private static final String RECORD_NOTFOUNDCACHE = "@notfoundcache";
   private static final String RECORD_ATTRIBUTE = "attribute";
   private static final String RECORD_ATTRIBUTE_TYPE = "@type";
   private static final String RECORD_ATTRIBUTE_NAME = "@name";
   private static final String RECORD_ATTRIBUTE_VALUE = "@value";
   private static final String RECORD_ATTRIBUTE_RELATION_RECORD = "@record";
   private static final String RECORD_ATTRIBUTE_RELATION_MAXCACHE = "@maxcache";
   private static final String RECORD_ATTRIBUTE_RELATION_CACHEEVICT = "@cacheevict";
   private static final String RECORD_ATTRIBUTE_RELATION_PARENTKEY = "parentkey";
   private static final String RECORD_ATTRIBUTE_RELATION_PARENTKEY_NAME = "@name";
   private static final String RECORD_ATTRIBUTE_RELATION_CHILDKEY = "childkey";
   private static final String RECORD_ATTRIBUTE_RELATION_CHILDKEY_NAME = "@name";
   private static final String RECORD_ATTRIBUTE_RELATION_SQL = "sql";
   private static final String RECORD_ATTRIBUTE_RELATION_SQL_SELECT = "select";
   private static final String RECORD_ATTRIBUTE_RELATION_SQL_SELECT_STATEMENT = "@statement";
   private static final String RECORD_ATTRIBUTE_RELATION_SQL_CLASS = "class";
   private static final String RECORD_ATTRIBUTE_RELATION_SQL_CLASS_NAME = "@name";
   private static final String RECORD_KEY = "key";
   private static final String RECORD_KEY_NAME = "@name";

   /**
    * Children of a record's sql element; each of select, selectForUpdate, update, insert and
    * delete carries its text in a statement attribute.
    */
   private static final String RECORD_SQL = "sql";
   private static final String RECORD_SQL_SELECT = "select";
   private static final String RECORD_SQL_SELECTFORUPDATE = "selectForUpdate";
   private static final String RECORD_SQL_UDPATE = "update";
   private static final String RECORD_SQL_INSERT = "insert";
   private static final String RECORD_SQL_DELETE = "delete";
   private static final String RECORD_SQL_ANY_STATEMENT = "@statement";
   private static final String RECORD_SQL_PROPERTY = "property";
   private static final String RECORD_SQL_PROPERTY_NAME = "@name";
   private static final String RECORD_SQL_PROPERTY_VALUE = "@value";

   private static final String RECORD_SQL_CLASS = "class";
   private static final String RECORD_SQL_CLASS_NAME = "@name";

   private static final String AGENT = "agent";
   private static final String AGENT_TYPE = "@type";
   private static final String AGENT_ATTRIBUTE = "@attribute";
   private static final String AGENT_PERSISTENT = "@persistent";

   /**
    * A service element is shaped like an agent element, but the in-transaction persistence modes
    * are refused for it.
    */
   private static final String SERVICE = "service";
   private static final String SERVICE_TYPE = "@type";
   private static final String SERVICE_PERSISTENT = "@persistent";
   private static final String SERVICE_ATTRIBUTE = "@attribute";

   /**
    * A package element groups properties, message definitions, handlers, resolvers and queries
    * into one AgentHandlerPackage.
    */
   private static final String PACKAGE = "package";
   private static final String PACKAGE_NAME = "@name";
   private static final String PACKAGE_PROPERTY = "property";
   private static final String PACKAGE_PROPERTY_NAME = "@name";
   private static final String PACKAGE_PROPERTY_VALUE = "@value";

   /**
    * A handler binds an agent type to a default handler class, to per-message handler classes with
    * the messages they send, and to delegations toward other agent types.
    */
   private static final String PACKAGE_HANDLER = "handler";
   private static final String PACKAGE_HANDLER_AGENT = "@agent";
   private static final String PACKAGE_HANDLER_DELEGATABLE = "@delegatable";
   private static final String PACKAGE_HANDLER_DEFAULT = "default";
   private static final String PACKAGE_HANDLER_DEFAULT_CLASS = "@class";
   private static final String PACKAGE_HANDLER_MESSAGE = "message";
   private static final String PACKAGE_HANDLER_MESSAGE_TYPE = "@type";
   private static final String PACKAGE_HANDLER_MESSAGE_CLASS = "@class";
   private static final String PACKAGE_HANDLER_MESSAGE_SEND = "send";
   private static final String PACKAGE_HANDLER_MESSAGE_SEND_TYPE = "@type";
   private static final String PACKAGE_HANDLER_MESSAGE_SEND_PACKAGE = "@package";
   private static final String PACKAGE_HANDLER_DELEGATE = "delegate";
   private static final String PACKAGE_HANDLER_DELEGATE_AGENT = "@agent";
   private static final String PACKAGE_HANDLER_DELEGATE_MESSAGE = "@message";

   /**
    * A resolver without a type becomes the package's default resolver; with a type it is
    * registered under that type.
    */
   private static final String PACKAGE_RESOLVER = "resolver";
   private static final String PACKAGE_RESOLVER_TYPE = "@type";
   private static final String PACKAGE_RESOLVER_CLASS = "@class";
   private static final String PACKAGE_RESOLVER_PROPERTY = "property";
   private static final String PACKAGE_RESOLVER_PROPERTY_NAME = "@name";
   private static final String PACKAGE_RESOLVER_PROPERTY_VALUE = "@value";

   /**
    * A message element defines a message type and its typed attributes for the package.
    */
   private static final String PACKAGE_MESSAGE = "message";
   private static final String PACKAGE_MESSAGE_TYPE = "@type";
   private static final String PACKAGE_MESSAGE_ATTRIBUTE = "attribute";
   private static final String PACKAGE_MESSAGE_ATTRIBUTE_NAME = "@name";
   private static final String PACKAGE_MESSAGE_ATTRIBUTE_TYPE = "@type";

   /**
    * A query names a record type, an optional select statement or statement class, optional
    * properties, derived record types and cache limits.
    */
   private static final String PACKAGE_QUERY = "query";
   private static final String PACKAGE_QUERY_NAME = "@name";
   private static final String PACKAGE_QUERY_MAXCACHE = "@maxcache";
   private static final String PACKAGE_QUERY_CACHEEVICT = "@cacheevict";
   private static final String PACKAGE_QUERY_ONERECORD = "@onerecord";
   private static final String PACKAGE_QUERY_RECORD = "record";
   private static final String PACKAGE_QUERY_RECORD_TYPE = "@type";
   private static final String PACKAGE_QUERY_SQL = "sql";
   private static final String PACKAGE_QUERY_SQL_SELECT = "select";
   private static final String PACKAGE_QUERY_SQL_SELECT_STATEMENT = "@statement";
   private static final String PACKAGE_QUERY_SQL_PROPERTY = "property";
   private static final String PACKAGE_QUERY_SQL_PROPERTY_NAME = "@name";
   private static final String PACKAGE_QUERY_SQL_PROPERTY_VALUE = "@value";

   private static final String PACKAGE_QUERY_SQL_CLASS = "class";
   private static final String PACKAGE_QUERY_SQL_CLASS_NAME = "@name";
   private static final String PACKAGE_QUERY_DERIVE = "derive";
   private static final String PACKAGE_QUERY_DERIVE_NAME = "@name";

   /**
    * Only the first transactionlistener element under the root is read.
    */
   private static final String TRANSACTIONLISTENER = "transactionlistener";
   private static final String TRANSACTIONLISTENER_CLASS = "@class";

   /**
    * Start-service entries become type-to-Properties pairs in the services map; nothing is
    * instantiated here.
    */
   private static final String STARTSERVICE = "startservice";
   private static final String STARTSERVICE_TYPE = "@type";
   private static final String STARTSERVICE_ATTRIBUTE = "attribute";
   private static final String STARTSERVICE_ATTRIBUTE_NAME = "@name";
   private static final String STARTSERVICE_ATTRIBUTE_VALUE = "@value";
   
   /**
    * Startup entries become class-name-to-Properties pairs in the startup map; the attributes are
    * read from inside the class element, not from the startup element itself.
    */
   private static final String STARTUP   = "startup";
   private static final String STARTUP_CLASS = "class";
   private static final String STARTUP_CLASS_NAME = "@name";
   private static final String STARTUP_CLASS_ATTRIBUTE = "attribute";
   private static final String STARTUP_CLASS_ATTRIBUTE_NAME = "@name";
   private static final String STARTUP_CLASS_ATTRIBUTE_VALUE = "@value";

   /**
    * Static, so it accumulates handler class names across every XMLConfig instance and partition
    * and is never cleared here. Only per-message handler classes are added; default handler
    * classes are not.
    */
   private static HashSet<String> agentHandlerClasses = new HashSet<String>();

   /**
    * Returns the live set, not a copy, so later parses show up in it; writes are synchronized on
    * the set itself, and callers iterating it while another instance parses would need to hold the
    * same lock.
    */
   public static Set<String> getAgentHandlerClasses() {
      return agentHandlerClasses;
   }

   /**
    * Locks on the set, which lets several instances parse at the same time without corrupting the
    * HashSet.
    */
   private static void addAgentHandlerClass(String clazz) {
      synchronized (agentHandlerClasses) {
         agentHandlerClasses.add(clazz);
      }
   }

   /**
    * Keyed by record type; a later record element with the same type replaces the earlier entry.
    * Relation attributes, agents, services and queries all resolve record names through this map,
    * so a record must appear in the document before anything that refers to it.
    */
   HashMap<String, RecordMetaInfo> recordMap = new HashMap<String, RecordMetaInfo>();
   /**
    * Filled by getAgentRecords before any record is parsed, so parseRecord can tell whether the
    * record it is building is an agent record and needs exactly one key.
    */
   HashSet<String> agentRecords = new HashSet<String>();

   AgentManager agentManager;

   /**
    * Keyed by start-service type; a repeated type replaces the earlier Properties.
    */
   HashMap<String, Properties> services = new HashMap<String, Properties>();
   
   /**
    * Keyed by startup class name; a repeated class name replaces the earlier Properties.
    */
   HashMap<String, Properties> startup = new HashMap<String, Properties>();

   /**
    * Stays -1 only until the constructor assigns it; it is passed to the log calls so messages can
    * be traced to a partition.
    */
   int partitionID = -1;

   /**
    * The manager and partition are set before parsing because every parse step logs with
    * partitionID and installs into agentManager. Errors during opening or parsing are logged as a
    * warning inside parseFile(String) and not rethrown, so this constructor returns even when
    * nothing was loaded.
    */
   public XMLConfig(int pid, String fileName, AgentManager manager) throws Exception {
      this.agentManager = manager;
      this.partitionID = pid;
      parseFile(fileName);
   }

   /**
    * Unlike the file-name constructor, any parse or validation exception propagates to the caller,
    * after it has been printed and logged.
    */
   public XMLConfig(int pid, InputSource inputSource, AgentManager manager) throws Exception {
      this.agentManager = manager;
      this.partitionID = pid;
      parseFile(inputSource);
   }

   /**
    * Returns the live map filled from startservice elements; changes made by the caller are
    * visible to this object.
    */
   public HashMap<String, Properties> getServices() {
      return services;
   }
   
   /**
    * Returns the live map filled from startup elements, keyed by class name.
    */
   public HashMap<String, Properties> getStartup() {
      return startup;
   }

   /**
    * Resolves the name in three steps: first as a class-path resource under META-INF, then as a
    * plain class-path resource, then as a file-system path. For example "agent.xml" is tried as
    * META-INF/agent.xml, then as agent.xml on the class path, then as ./agent.xml relative to the
    * working directory.
    */
   private void parseFile(String fileName) throws Exception {
      // A null name is refused before any lookup, so the logging and parsing below never see null.
      if (fileName == null) throw new IllegalArgumentException();

      // The file name becomes the system id; the byte stream set below is what the parser actually
      // reads, since SAX uses a byte stream in preference to the system id.
      InputSource inputSource = new InputSource(fileName);

      URL url = getClass().getClassLoader().getResource("META-INF/" + fileName);
      if (url == null) {
         url = getClass().getClassLoader().getResource(fileName);
      }

      try {
         if (url == null) {
            // Reached only when neither class-path lookup found the name; a missing file throws
            // FileNotFoundException, which the catch below turns into a warning.
            inputSource.setByteStream(new FileInputStream(fileName));
         } else {
            // When a byte stream is set, the parser decodes the bytes itself, using the encoding
            // given by the XML declaration.
            inputSource.setByteStream(url.openStream());
         }
         // The start and end messages bracket the parse, so an end message with no matching start
         // points at a failure in between.
         Log.info(partitionID, "CET00004I", COMPONENT, "parseFile", new Object[] {fileName});
         parseFile(inputSource);
         Log.info(partitionID, "CET00005I", COMPONENT, "parseFile", new Object[0]);
      } catch (Exception e) {
         // Every exception, including validation errors rethrown by the InputSource variant, ends
         // here and is only logged, so the caller gets no exception.
         Log.warning(partitionID, "CET00002W", COMPONENT, "parseFile", new Object[] {fileName});
         // ignore
      }
   }

   /**
    * Parses the document and walks the sections in a fixed order: datasource, environment, agent
    * record names, records, agents, services, packages, transaction listener, start services and
    * startup. Each step can rely on what earlier steps put into recordMap and agentManager, and
    * the first exception stops the walk, leaving whatever was already installed in the manager.
    */
   private void parseFile(InputSource inputSource) throws Exception {
      try {
         // XPath objects are not thread-safe, so each parse step creates its own rather than
         // sharing one across instances.
         XPath xpath = XPathFactory.newInstance().newXPath();
         // parse without resolving external entities or DTDs
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // With namespace awareness on, the unprefixed XPath names used here match only elements
         // in no namespace, so a document that declares a default namespace would match nothing.
         dbf.setNamespaceAware(true);
         // These features stop the parser from fetching external general entities, external
         // parameter entities and external DTDs; a parser that does not support one of them throws
         // when it is set, and that exception goes to the catch below like any other parse
         // failure.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         Document document = dbf.newDocumentBuilder().parse(inputSource);
         // Every later query is relative to this node, so only children of the agentdefinition
         // root element are read.
         Node root = (Node) xpath.evaluate(ROOT, document, XPathConstants.NODE);
         xpath = XPathFactory.newInstance().newXPath();

         /* datasource **************************************************/

         Node node = (Node) xpath.evaluate(DATASOURCE_TEXT, root, XPathConstants.NODE);
         String dataSource = null;
         String schema = null;
         if (node != null) {
            dataSource = node.getNodeValue();
         }
         if (dataSource != null) {
            dataSource = dataSource.trim();
         }
         node = (Node) xpath.evaluate(DATASOURCE_SCHEMA, root, XPathConstants.NODE);
         if (node != null) {
            schema = node.getNodeValue();
         }
         // The default schema is set only together with a data source, so without a datasource
         // text the manager's default schema is left as it was, and parseRecord falls back to that
         // value.
         if (dataSource != null) {
            if (SHOW_CONFIG) Log.info(partitionID, "CET00009I", COMPONENT, "parseFile", new Object[] {dataSource});
            agentManager.setDefaultDataSourceName(dataSource);
            agentManager.setDefaultSchemaName(schema);
         }

         /* environment **************************************************/

         Node environmentNode = (Node) xpath.evaluate(ENVIRONMENT, root, XPathConstants.NODE);
         // When the environment element is present its @type attribute must be too, since its
         // value is read without a null check.
         if (environmentNode != null) {
            Node n = (Node) xpath.evaluate(ENVIRONMENT_TYPE, environmentNode, XPathConstants.NODE);
            String in = n.getNodeValue();
            // The comparison ignores case, so "j2ee" and "J2EE" both select AgentServer.J2EE; any
            // value other than the two accepted ones logs an error and throws, which aborts the
            // whole parse.
            if (in.equalsIgnoreCase(ENVIRONMENT_TYPE_J2EE)) {
               AgentServer.setEnvironmentType(AgentServer.J2EE);
               if (SHOW_CONFIG) Log.info(partitionID, "CET00010I", COMPONENT, "parseFile", new Object[0]);
            } else {
               if (in.equalsIgnoreCase(ENVIRONMENT_TYPE_J2SE)) {
                  AgentServer.setEnvironmentType(AgentServer.J2SE);
                  if (SHOW_CONFIG) Log.info(partitionID, "CET00010I", COMPONENT, "parseFile", new Object[0]);

               } else {
                  Log.error(partitionID, "CET00062E", COMPONENT, "parseFile", new Object[] {in});
                  throw new Exception("invalid environment type:" + in + " Use {" + ENVIRONMENT_TYPE_J2EE + " | "
                        + ENVIRONMENT_TYPE_J2SE + "}");
               }
            }

            // Only the value "false", in any case, changes anything: agent meta info becomes
            // INTRANSACTION_NONPERSISTENT. Any other value, or a missing attribute, leaves the
            // manager's setting untouched.
            n = (Node) xpath.evaluate(ENVIRONMENT_AGENTPERSISTENCY, environmentNode, XPathConstants.NODE);
            if (n != null) {
               String sagentPersistency = n.getNodeValue();
               if (sagentPersistency.equalsIgnoreCase("false")) {
                  agentManager.setAgentMetaInfoPersistency(PersistentType.INTRANSACTION_NONPERSISTENT);
                  if (SHOW_CONFIG) Log.info("CET00012I", COMPONENT, "parseFile");
               }
            }
         }

         /* record ************************************************************/

         getAgentRecords(root);

         // getAgentRecords must run first, because parseRecord reads agentRecords to decide
         // whether a record needs a single key and an agent key index. Top-level records are the
         // only ones installed as RecordPackages here; records nested in agents and services go
         // into recordMap only.
         NodeList nodes = (NodeList) xpath.evaluate(RECORD, root, XPathConstants.NODESET);

         // Records are handled in document order, and each one is in recordMap before the next is
         // parsed, which is what lets a later record's RELATION attribute name an earlier record.
         for (int i = 0; i < nodes.getLength(); i++) {
            RecordMetaInfo metainfo = parseRecord(nodes.item(i));
            recordMap.put(metainfo.getRecordType(), metainfo);

            RecordPackage rp = new RecordPackage(metainfo);
            agentManager.installPackage(rp);

            if (SHOW_CONFIG) Log.info(partitionID, "CET00013I", COMPONENT, "parseFile", new Object[] {metainfo.toString()});
         }

         /* agent *************************************************************/

         xpath = XPathFactory.newInstance().newXPath();
         // Agents come after all top-level records so their @attribute can name a top-level
         // record; they may also add records of their own to recordMap.
         nodes = (NodeList) xpath.evaluate(AGENT, root, XPathConstants.NODESET);

         for (int i = 0; i < nodes.getLength(); i++) {
            parseAgent(nodes.item(i));
         }

         /* service *************************************************************/

         nodes = (NodeList) xpath.evaluate(SERVICE, root, XPathConstants.NODESET);

         // Services follow agents and use recordMap the same way, so a service can name a record
         // defined at the top level, in an agent, or in its own nested elements.
         for (int i = 0; i < nodes.getLength(); i++) {
            parseService(nodes.item(i));
         }

         /* package ***********************************************************/

         nodes = (NodeList) xpath.evaluate(PACKAGE, root, XPathConstants.NODESET);

         // Packages come last among the definitions because their queries look up record types in
         // recordMap, which by now holds the records from every earlier section.
         for (int i = 0; i < nodes.getLength(); i++) {
            parsePackage(nodes.item(i));
         }

         /* transactionlistener ***********************************************************/

         Node transactionListener = (Node) xpath.evaluate(TRANSACTIONLISTENER, root, XPathConstants.NODE);
         // A NODE evaluation returns the first match in document order, so further
         // transactionlistener elements are ignored.
         if (transactionListener != null) {
            parseTransactionListener(transactionListener);
         }

         /* startservice ***********************************************************/

         nodes = (NodeList) xpath.evaluate(STARTSERVICE, root, XPathConstants.NODESET);

         // An empty NodeList simply skips the loop; each entry overwrites any earlier one with the
         // same type in the services map.
         if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
               parseStartService(nodes.item(i));
            }
         }
         
         /* startup ***********************************************************/

         nodes = (NodeList) xpath.evaluate(STARTUP, root, XPathConstants.NODESET);

         // Startup entries are only recorded in the startup map; creating the classes is left to
         // whoever reads getStartup().
         for (int i = 0; i < nodes.getLength(); i++) {
            parseStartup(nodes.item(i));
         }
         
      } catch (Exception t) {
         // The exception is printed, logged with its message and rethrown unchanged, so callers of
         // the InputSource constructor see the original type.
         t.printStackTrace();
         Log.error(partitionID, "CET00061E", COMPONENT, "parseFile", new Object[] {t.getMessage()});
         throw t;
      }
   }

   /**
    * Builds a RecordMetaInfoImpl from one record element: the type (required), table, not-found
    * cache flag, schema, persistence mode, key names, attributes (plain or RELATION), SQL
    * statements and initial values, then defines it against the schema and links each relation
    * back to it. The result is returned without being added to recordMap or installed; each caller
    * decides that.
    */
   private RecordMetaInfo parseRecord(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node n = (Node) xpath.evaluate(RECORD_TYPE, node, XPathConstants.NODE);

      // A record without @type cannot be keyed in recordMap, so it is refused at once.
      if (n == null) {
         throw new Exception("no type");
      }
      String recordType = n.getNodeValue();
      RecordMetaInfo metaInfo = new RecordMetaInfoImpl(recordType);

      // The buffer only collects a summary line for the optional SHOW_CONFIG log; it has no effect
      // on the metadata.
      StringBuffer sb = new StringBuffer("RECORD:");
      sb.append(recordType);

      n = (Node) xpath.evaluate(RECORD_TABLE, node, XPathConstants.NODE);

      if (n != null) {
         String tableName = n.getNodeValue();
         metaInfo.setTableName(tableName);
         sb.append("(");
         sb.append(tableName);
         sb.append(")");
      }

      n = (Node) xpath.evaluate(RECORD_NOTFOUNDCACHE, node, XPathConstants.NODE);

      if (n != null) {
         String notfoundcache = n.getNodeValue();
         // Only the exact lowercase string "false" turns the not-found cache off; "FALSE" or any
         // other text leaves the RecordMetaInfoImpl default.
         if ("false".equals(notfoundcache)) {
            metaInfo.setNotFoundCache(false);
            sb.append(" notfoundcache: false");
         }
      }

      String schema 
         = null;
      n = (Node) xpath.evaluate(RECORD_SCHEMA, node, XPathConstants.NODE);

      // The record's own schema is trimmed, so schema=" S1 " becomes "S1"; without the attribute
      // the manager's default schema is used, which may itself be null when no datasource was
      // given.
      if (n != null) {
         schema = n.getNodeValue();
         if (schema != null) {
            schema = schema.trim();
         }
      }
      if (schema == null) {
         schema = agentManager.getDefaultSchemaName();
      }
      
      sb.append(" schema:");
      sb.append(schema);
      
      if (SHOW_CONFIG) Log.info(partitionID, "CET00014I", COMPONENT, "parseRecord", new Object[] {sb.toString()});

      // The mode defaults to PERSISTENT; a given value is compared ignoring case with each
      // constant's toString(), seven modes are accepted, and anything else logs an error and
      // aborts the parse.
      PersistentType persistent = PersistentType.PERSISTENT; // default
      n = (Node) xpath.evaluate(RECORD_PERSISTENT, node, XPathConstants.NODE);
      if (n != null) {
         String persistentValue = n.getNodeValue();
         if (persistentValue.equalsIgnoreCase(PersistentType.NON_PERSISTENT.toString())) {
            persistent = PersistentType.NON_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.PERSISTENT.toString())) {
            persistent = PersistentType.PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INMEMORY_PERSISTENT.toString())) {
            persistent = PersistentType.INMEMORY_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INMEMORY_NONPERSISTENT.toString())) {
            persistent = PersistentType.INMEMORY_NONPERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION.toString())) {
            persistent = PersistentType.INTRANSACTION;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION_NONPERSISTENT.toString())) {
            persistent = PersistentType.INTRANSACTION_NONPERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.NODB.toString())) {
            persistent = PersistentType.NODB;
         } else {
            Log.error(partitionID, "CET00063E", COMPONENT, "parseRecord", new Object[] { persistentValue });
            throw new Exception("invalid persistent mode:" + persistentValue);
         }
      }
      if (SHOW_CONFIG) Log.info(partitionID, "CET00015I", COMPONENT, "parseRecord", new Object[] {persistent});

      // A set, so repeated key names collapse into one; this matters for agent records, which must
      // end with exactly one distinct key.
      HashSet<String> keys = new HashSet<String>();
      ArrayList<RelationSetMetaInfo> relationSetMetaInfos = new ArrayList<RelationSetMetaInfo>(10);

      NodeList nodes = (NodeList) xpath.evaluate(RECORD_KEY, node, XPathConstants.NODESET);
      // Every record needs at least one key element, even when it is not an agent record.
      if (nodes.getLength() == 0) {
         Log.error(partitionID, "CET00064E", COMPONENT, "parseRecord", new Object[] { recordType });
         throw new Exception("no key is specified:" + recordType);
      }

      for (int i = 0; i < nodes.getLength(); i++) {
         n = nodes.item(i);
         Node nName = (Node) xpath.evaluate(RECORD_KEY_NAME, n, XPathConstants.NODE);
         String value = nName.getNodeValue();
         keys.add(value);
         if (SHOW_CONFIG) Log.info(partitionID, "CET00016I", COMPONENT, "parseRecord", new Object[] {value});
      }

      nodes = (NodeList) xpath.evaluate(RECORD_ATTRIBUTE, node, XPathConstants.NODESET);

      // One slot per attribute element in document order, RELATION attributes included. For three
      // attributes where only the second has value="0" the array becomes {null, "0", null} and
      // init becomes true; the values stay as strings.
      Object[] initValue = new Object[nodes.getLength()];
      boolean init = false;
      for (int i = 0; i < nodes.getLength(); i++) {
         n = nodes.item(i);
         Node nName = (Node) xpath.evaluate(RECORD_ATTRIBUTE_NAME, n, XPathConstants.NODE);
         Node nType = (Node) xpath.evaluate(RECORD_ATTRIBUTE_TYPE, n, XPathConstants.NODE);
         Node nValue = (Node) xpath.evaluate(RECORD_ATTRIBUTE_VALUE, n, XPathConstants.NODE);
         if (nValue != null) {
            Object initial = nValue.getNodeValue();
            initValue[i] = initial;
            init = true;
         } else {
            initValue[i] = null;
         }
         // Both @name and @type are required on every attribute; their values are read without a
         // null check.
         String name = nName.getNodeValue();
         String type = nType.getNodeValue();

         if (initValue[i] != null) {
            if (SHOW_CONFIG) Log.info(partitionID, "CET00017I", COMPONENT, "parseRecord",
               new Object[] {name, type, initValue[i]});
         } else {
            if (SHOW_CONFIG) Log.info(partitionID, "CET00018I", COMPONENT, "parseRecord",
               new Object[] {name, type});
         }

         // "RELATION" is matched ignoring case; every other type string is turned into a type code
         // by RecordTypes.intValue and the attribute becomes a plain column.
         if (type.equalsIgnoreCase("RELATION")) {

            // define RelationSetMetaInfo

            Node rn = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_RECORD, n, XPathConstants.NODE);
            if (rn == null) throw new Exception("no relationed record");
            String recordName = rn.getNodeValue();

            // The cache limits are kept as strings until the RelationSetMetaInfo exists, then
            // converted with Integer.parseInt, so a non-numeric value throws NumberFormatException
            // and aborts the parse.
            Node mcn = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_MAXCACHE, n, XPathConstants.NODE);
            String maxcache = null;
            if (mcn != null) {
               maxcache = mcn.getNodeValue();
               if (SHOW_CONFIG) Log.info(partitionID, "CET00019I", COMPONENT, "parseRecord",
                  new Object[] {maxcache});
            }

            Node cen = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_CACHEEVICT, n, XPathConstants.NODE);
            String cacheevict = null;
            if (cen != null) {
               cacheevict = cen.getNodeValue();
               if (SHOW_CONFIG) Log.info(partitionID, "CET00020I", COMPONENT, "parseRecord",
                  new Object[] {cacheevict});
            }

            // Parent and child key lists are each required to be non-empty, and each element must
            // carry @name.
            NodeList pnl = (NodeList) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_PARENTKEY, n, XPathConstants.NODESET);

            if (pnl.getLength() == 0) {
               Log.error(partitionID, "CET00065E", COMPONENT, "parseRecord", new Object[] { recordType });
               throw new Exception("no parent key is specified:" + recordType);
            }

            // Names are kept in document order; the log string is only for the optional
            // SHOW_CONFIG message and ends with a trailing space.
            String[] parentKeys = new String[pnl.getLength()];
            String log = "";

            for (int j = 0; j < pnl.getLength(); j++) {
               Node pn = pnl.item(j);
               pn = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_PARENTKEY_NAME, pn, XPathConstants.NODE);
               parentKeys[j] = pn.getNodeValue();

               log = log + parentKeys[j] + " ";
            }

            if (SHOW_CONFIG) Log.info(partitionID, "CET00021I", COMPONENT, "parseRecord",
               new Object[] {log});

            log = "";

            NodeList cnl = (NodeList) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_CHILDKEY, n, XPathConstants.NODESET);

            if (cnl.getLength() == 0) {
               Log.error(partitionID, "CET00066E", COMPONENT, "parseRecord", new Object[] { recordType });
               throw new Exception("no child key is specified:" + recordType);
            }

            String[] childKeys = new String[cnl.getLength()];

            for (int j = 0; j < cnl.getLength(); j++) {
               Node cn = cnl.item(j);
               cn = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_CHILDKEY_NAME, cn, XPathConstants.NODE);
               childKeys[j] = cn.getNodeValue();

               log = log + childKeys[j] + " ";
            }

            if (SHOW_CONFIG) Log.info(partitionID, "CET00022I", COMPONENT, "parseRecord",
               new Object[] {log});

            // Only the counts are compared; both arrays are passed to RelationSetMetaInfo in
            // document order, so parent key two and child key two stand in the same position.
            if (parentKeys.length != childKeys.length) { throw new Exception(
               "the number of parent keys is not equal to the number of child keys: " + recordType); }

            // sql

            Node sqlN = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_SQL, n, XPathConstants.NODE);
            // The sql element of a relation is optional; within it, a select element must carry
            // @statement and a class element must carry @name.
            String cls = null;
            String select = null;
            if (sqlN != null) {
               Node selectN = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_SQL_SELECT, sqlN, XPathConstants.NODE);
               if (selectN != null) {
                  Node stmtN = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_SQL_SELECT_STATEMENT, selectN,
                     XPathConstants.NODE);
                  select = stmtN.getNodeValue();
                  if (SHOW_CONFIG) Log.info(partitionID, "CET00023I", COMPONENT, "parseRecord",
                     new Object[] {select});
               }

               Node classN = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_SQL_CLASS, sqlN, XPathConstants.NODE);
               if (classN != null) {
                  Node clsN = (Node) xpath.evaluate(RECORD_ATTRIBUTE_RELATION_SQL_CLASS_NAME, classN,
                     XPathConstants.NODE);
                  cls = clsN.getNodeValue();
                  if (SHOW_CONFIG) Log.info(partitionID, "CET00024I", COMPONENT, "parseRecord",
                     new Object[] {cls});
               }
            }

            // The target must already be in recordMap, so it has to appear earlier in the
            // document; the record being parsed is not yet in the map and cannot be its own target
            // on a first definition.
            RecordMetaInfo rmi = recordMap.get(recordName);
            if (rmi == null) throw new Exception("Undefined record name: " + recordName);
            RelationSetMetaInfo rsmi = new RelationSetMetaInfo(rmi, parentKeys, childKeys);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00026I", COMPONENT, "parseRecord", new Object[] {recordName});
            if (select != null) {
               rsmi.setStatement(select);
            }
            if (cls != null) {
               // The class must be loadable by Class.forName and must extend QueryStatement;
               // otherwise ClassNotFoundException or ClassCastException ends the parse.
               Class<?> c = Class.forName(cls);
               Class<? extends QueryStatement> cc = c.asSubclass(QueryStatement.class);
               rsmi.setStatementClass(cc);
            }

            if (maxcache != null) {
               rsmi.setMaxCacheSize(Integer.parseInt(maxcache));
            }
            if (cacheevict != null) {
               rsmi.setEvictSize(Integer.parseInt(cacheevict));
            }

            // Kept in a list as well as added to the record, because each relation needs its
            // parent set only after define has run.
            relationSetMetaInfos.add(rsmi);
            metaInfo.add(name, rsmi);
         } else {
            // An attribute whose name is listed as a key is added as a key column; a key name that
            // matches no attribute element is never added as a column by this method.
            if (keys.contains(name)) {
               if (SHOW_CONFIG) Log.info(partitionID, "CET00027I", COMPONENT, "parseRecord", new Object[] {
                  name, type});
               metaInfo.addAsKey(name, RecordTypes.intValue(type));
            } else {
               metaInfo.add(name, RecordTypes.intValue(type));
            }
         }
      }

      // sql

      String select = null;
      String selectForUpdate = null;
      String update = null;
      String insert = null;
      String delete = null;
      String sqlClass = null;
      Properties sqlProp = null;
      // Only the first sql element counts; each statement kind is optional, but when its element
      // is present the @statement attribute is required.
      Node sqlNode = (Node) xpath.evaluate(RECORD_SQL, node, XPathConstants.NODE);
      if (sqlNode != null) {
         Node sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_SELECT, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_ANY_STATEMENT, sqlOpeNode, XPathConstants.NODE);
            select = sqlStatementNode.getNodeValue();
            metaInfo.setReadSQL(select);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00028I", COMPONENT, "parseRecord",
               new Object[] {select});          
         }
         
         sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_SELECTFORUPDATE, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_ANY_STATEMENT, sqlOpeNode, XPathConstants.NODE);
            selectForUpdate = sqlStatementNode.getNodeValue();
            metaInfo.setReadSQLForUpdate(selectForUpdate);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00029I", COMPONENT, "parseRecord",
              new Object[] {selectForUpdate});
         }

         sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_UDPATE, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_ANY_STATEMENT, sqlOpeNode, XPathConstants.NODE);
            update = sqlStatementNode.getNodeValue();
            metaInfo.setUpdateSQL(update);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00030I", COMPONENT, "parseRecord",
               new Object[] {update});          
         }
         
         sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_INSERT, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_ANY_STATEMENT, sqlOpeNode, XPathConstants.NODE);
            insert = sqlStatementNode.getNodeValue();
            metaInfo.setInsertSQL(insert);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00031I", COMPONENT, "parseRecord",
               new Object[] {insert});          
         }
         
         sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_DELETE, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_ANY_STATEMENT, sqlOpeNode, XPathConstants.NODE);
            delete = sqlStatementNode.getNodeValue();
            metaInfo.setDeleteSQL(delete);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00032I", COMPONENT, "parseRecord",
               new Object[] {delete});          
         }

         // The statement class must extend Statement; loading or casting failures propagate and
         // abort the parse.
         sqlOpeNode = (Node) xpath.evaluate(RECORD_SQL_CLASS, sqlNode, XPathConstants.NODE);
         if (sqlOpeNode != null) {
            Node sqlStatementNode = (Node) xpath.evaluate(RECORD_SQL_CLASS_NAME, sqlOpeNode, XPathConstants.NODE);
            sqlClass = sqlStatementNode.getNodeValue();
            Class<?> c = Class.forName(sqlClass);
            Class<? extends Statement> cc = c.asSubclass(Statement.class);
            metaInfo.setStatementClass(cc);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00033I", COMPONENT, "parseRecord",
               new Object[] {sqlClass});
         }

         // Created whenever an sql element exists, so such a record always gets a Properties
         // object, empty when there are no property elements; a repeated property name keeps the
         // last value.
         sqlProp = new Properties();
         NodeList pNodeList = (NodeList) xpath.evaluate(RECORD_SQL_PROPERTY, sqlNode, XPathConstants.NODESET);
         if (pNodeList != null) {
            for (int i = 0; i < pNodeList.getLength(); i++) {
               Node pNode = pNodeList.item(i);
               Node pnNode = (Node) xpath.evaluate(RECORD_SQL_PROPERTY_NAME, pNode, XPathConstants.NODE);
               Node pvNode = (Node) xpath.evaluate(RECORD_SQL_PROPERTY_VALUE, pNode, XPathConstants.NODE);
               sqlProp.put(pnNode.getNodeValue(), pvNode.getNodeValue());
               if (SHOW_CONFIG) Log.info(partitionID, "CET00034I", COMPONENT, "parseRecord", new Object[] {
                  pnNode.getNodeValue(), pvNode.getNodeValue()});
            }
            metaInfo.setStatementProperties(sqlProp);
         }
      }

      // When no attribute carried @value the record gets null instead of an array of nulls, which
      // is also what parseAgent checks to decide whether to warn.
      if (!init) {
         initValue = null;
      }
      metaInfo.setInitValues(initValue);

      // index of agent key

      if (agentRecords.contains(metaInfo.getRecordType())) {
         if (keys.size() != 1) throw new Exception("No key attribute is specified for the agent record: "
            + metaInfo.getRecordType());
         Iterator<String> it = keys.iterator();
         String k = it.next();
         metaInfo.setIndexOfAgentKey(k);
      }

      // Defining happens after all columns and keys are added, with the record's own schema or the
      // default one chosen above.
      metaInfo.define(schema);

      // Each relation gets its parent only now, once the parent's definition is complete.
      for (RelationSetMetaInfo rsmi : relationSetMetaInfos) {
         rsmi.setParentRecordMetaInfo(metaInfo);
      }
      
      // The mode is applied last, after define, and is always one of the parsed values or the
      // PERSISTENT default.
      if (persistent != null) {
         metaInfo.setPersistent(persistent);   
      }

      return metaInfo;
   }

   private void getAgentRecords(Node root) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();
      NodeList nodes = (NodeList) xpath.evaluate(AGENT, root, XPathConstants.NODESET);

      for (int i = 0; i < nodes.getLength(); i++) {
         Node node = nodes.item(i);

         Node n = (Node) xpath.evaluate(AGENT_TYPE, node, XPathConstants.NODE);

         if (n == null) {
            throw new Exception("no type");
         }
         
         n = (Node) xpath.evaluate(AGENT_ATTRIBUTE, node, XPathConstants.NODE);

         if (n == null) {
            throw new Exception("no attribute");
         }
         
         String agentAttribute = n.getNodeValue();
         agentRecords.add(agentAttribute);
      }
   }

   private void parseAgent(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node n = (Node) xpath.evaluate(AGENT_TYPE, node, XPathConstants.NODE);

      if (n == null) {
         throw new Exception("no type");
      }

      String agentType = n.getNodeValue();

      if (SHOW_CONFIG) Log.info(partitionID, "CET00035I", COMPONENT, "parseAgent", new Object[] { agentType });

      n = (Node) xpath.evaluate(AGENT_ATTRIBUTE, node, XPathConstants.NODE);

      if (n == null) {
         throw new Exception("no attribute");
      }

      String agentAttribute = n.getNodeValue();

      if (SHOW_CONFIG) Log.info(partitionID, "CET00036I", COMPONENT, "parseAgent", new Object[] { agentAttribute });

      // Left null when the attribute is absent, which means the manager's default type both when
      // the type info is built and in the persistence check below.
      PersistentType persistent = null;
      n = (Node) xpath.evaluate(AGENT_PERSISTENT, node, XPathConstants.NODE);
      if (n != null) {
         String persistentValue = n.getNodeValue();
         // Six modes are matched here, ignoring case; any other string throws without an error log
         // entry.
         if (persistentValue.equalsIgnoreCase(PersistentType.NON_PERSISTENT.toString())) {
            persistent = PersistentType.NON_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.PERSISTENT.toString())) {
            persistent = PersistentType.PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INMEMORY_PERSISTENT.toString())) {
            persistent = PersistentType.INMEMORY_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION.toString())) {
            persistent = PersistentType.INTRANSACTION;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION_NONPERSISTENT.toString())) {
            persistent = PersistentType.INTRANSACTION_NONPERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.NODB.toString())) {
            persistent = PersistentType.NODB;
         } else {
            throw new Exception("invalid persistent mode");
         }
      }

      if (SHOW_CONFIG) Log.info(partitionID, "CET00037I", COMPONENT, "parseAgent", new Object[] {persistent});

      // Nested records are added to recordMap but, unlike top-level records, not installed as
      // RecordPackages, and a nested record replaces any earlier record with the same type.
      NodeList nodes = (NodeList) xpath.evaluate(RECORD, node, XPathConstants.NODESET);

      if (nodes != null) {
         for (int i = 0; i < nodes.getLength(); i++) {
            RecordMetaInfo metaInfo = parseRecord(nodes.item(i));
            recordMap.put(metaInfo.getRecordType(), metaInfo);
         }
      }

      // Looked up after the nested records are parsed, so the agent record may be defined inside
      // the agent itself or anywhere earlier in the document.
      RecordMetaInfo recordMetaInfo = recordMap.get(agentAttribute);

      if (recordMetaInfo == null) {
         throw new Exception("no record definition:" + agentType + "/" + agentAttribute);
      }

      // Initial values are dropped from an agent record and a warning is logged, so a value on
      // such an attribute has no effect.
      if (recordMetaInfo.getInitValues() != null) {
         recordMetaInfo.setInitValues(null);
         Log.warning(partitionID, "CET00004W", COMPONENT, "parseAgent", new Object[] { agentType, agentAttribute });
      }

      AgentTypeMetaInfo typeMetaInfo = new AgentTypeMetaInfo(agentManager, agentType);
      typeMetaInfo.setAgentRecordMetaInfo(recordMetaInfo);
      if (persistent != null) {
         typeMetaInfo.setPersistentType(persistent);
      }
      
      // When the agent's effective mode (its own, or the default when none is given) is not
      // non-persistent, its record must not be non-persistent either; for example an agent
      // declared PERSISTENT over a record declared NON_PERSISTENT is refused.
      if (! ((PersistentTypeImpl)(persistent != null ? persistent : PersistentType.getDefaultType())).isNonPersistent() 
            && ((PersistentTypeImpl)recordMetaInfo.getPersistentType()).isNonPersistent()) {
         throw new Exception("a master record of the agent whose key record is persistent must be persistent:" + agentType + "[" + recordMetaInfo + "]");
      } 
      
      AgentPackage ap = new AgentPackage(typeMetaInfo);
      agentManager.installPackage(ap);

      // Done after installation and in addition to the key index parseRecord already set, this
      // time passing the agent's attribute value.
      recordMetaInfo.setIndexOfAgentKey(agentAttribute);
   }

   /**
    * Registers a service type much like parseAgent, passing true as the third AgentTypeMetaInfo
    * argument. Differences: in-transaction modes are refused, initial values on the record are
    * kept, no agent key index is set, and nested records are again added to recordMap without
    * being installed.
    */
   private void parseService(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node n = (Node) xpath.evaluate(SERVICE_TYPE, node, XPathConstants.NODE);

      if (n == null) {
         throw new Exception("no type");
      }

      String serviceType = n.getNodeValue();

      if (SHOW_CONFIG) Log.info(partitionID, "CET00038I", COMPONENT, "parseService", new Object[] { serviceType });

      PersistentType persistent = null;
      n = (Node) xpath.evaluate(SERVICE_PERSISTENT, node, XPathConstants.NODE);
      if (n != null) {
         String persistentValue = n.getNodeValue();
         if (persistentValue.equalsIgnoreCase(PersistentType.NON_PERSISTENT.toString())) {
            persistent = PersistentType.NON_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.PERSISTENT.toString())) {
            persistent = PersistentType.PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INMEMORY_PERSISTENT.toString())) {
            persistent = PersistentType.INMEMORY_PERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION.toString())) {
            persistent = PersistentType.INTRANSACTION;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.INTRANSACTION_NONPERSISTENT.toString())) {
            persistent = PersistentType.INTRANSACTION_NONPERSISTENT;
         } else if (persistentValue.equalsIgnoreCase(PersistentType.NODB.toString())) {
            persistent = PersistentType.NODB;
         } else {
            throw new Exception("invalid persistent mode");
         }
      }
      
      // A mode for which isInTransaction() is true is refused for services, for example
      // INTRANSACTION, with the mode and service type in the message.
      if (persistent != null && ((PersistentTypeImpl)persistent).isInTransaction()) {
         throw new Exception("service must not be " + persistent + ":" + serviceType);
      }

      if (SHOW_CONFIG) Log.info(partitionID, "CET00039I", COMPONENT, "parseService", new Object[] {persistent});

      n = (Node) xpath.evaluate(SERVICE_ATTRIBUTE, node, XPathConstants.NODE);

      if (n == null) {
         throw new Exception("no attribute");
      }
      String attribute = n.getNodeValue();

      if (SHOW_CONFIG) Log.info(partitionID, "CET00040I", COMPONENT, "parseService", new Object[] { attribute });

      // Nested records are parsed before the lookup below, so a service may define its own record
      // inside its element.
      NodeList nodes = (NodeList) xpath.evaluate(RECORD, node, XPathConstants.NODESET);

      for (int i = 0; i < nodes.getLength(); i++) {
         RecordMetaInfo metaInfo = parseRecord(nodes.item(i));
         recordMap.put(metaInfo.getRecordType(), metaInfo);
      }

      RecordMetaInfo recordMetaInfo = recordMap.get(attribute);

      if (recordMetaInfo == null) {
         throw new Exception("no record definition:" + serviceType + "/" + attribute);
      }

      AgentTypeMetaInfo typeMetaInfo = new AgentTypeMetaInfo(agentManager, serviceType, true);
      typeMetaInfo.setAgentRecordMetaInfo(recordMetaInfo);
      if (persistent != null) {
         typeMetaInfo.setPersistentType(persistent);
      } 

      // The same persistence consistency rule as for agents: a service that is not non-persistent
      // cannot use a non-persistent record.
      if (! ((PersistentTypeImpl)(persistent != null ? persistent : PersistentType.getDefaultType())).isNonPersistent() 
            && ((PersistentTypeImpl)recordMetaInfo.getPersistentType()).isNonPersistent()) {
               throw new Exception("a master record of the service whose key record is persistent must be persistent:" + serviceType + "[" + recordMetaInfo + "]");      
      } 
            
      AgentPackage ap = new AgentPackage(typeMetaInfo);
      agentManager.installPackage(ap);
   }

   private void parsePackage(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node nPackage = (Node) xpath.evaluate(PACKAGE_NAME, node, XPathConstants.NODE);
      String packageName = nPackage.getNodeValue();

      AgentHandlerPackage ahp = new AgentHandlerPackage(packageName);

      if (SHOW_CONFIG) Log.info(partitionID, "CET00041I", COMPONENT, "parsePackage", new Object[] { packageName });

      parsePackageProperty(xpath, node, ahp);

      parsePackageHandler(xpath, node, ahp);

      parsePackageResolver(xpath, node, ahp);

      parsePackageQuery(xpath, node, ahp);

      agentManager.installPackage(ahp);
   }

   private void parsePackageProperty(XPath xpath, Node node, AgentHandlerPackage ahp) throws Exception {
      Properties pProp = new Properties();
      NodeList nodeList = (NodeList) xpath.evaluate(PACKAGE_PROPERTY, node, XPathConstants.NODESET);
      for (int i = 0; i < nodeList.getLength(); i++) {
         Node n = nodeList.item(i);
         Node nNode = (Node) xpath.evaluate(PACKAGE_PROPERTY_NAME, n, XPathConstants.NODE);
         String name = nNode.getNodeValue();
         Node vNode = (Node) xpath.evaluate(PACKAGE_PROPERTY_VALUE, n, XPathConstants.NODE);
         String value = vNode.getNodeValue();
         pProp.put(name, value);
         if (SHOW_CONFIG) Log.info(partitionID, "CET00042I", COMPONENT, "parsePackageProperty", new Object[] {
            name, value});
      }
      ahp.setProperties(pProp);

      // message

      nodeList = (NodeList) xpath.evaluate(PACKAGE_MESSAGE, node, XPathConstants.NODESET);
      // Each message element becomes a MessageMetaInfo whose attributes get type codes from
      // RecordTypes.intValue, the same conversion used for record columns.
      for (int i = 0; i < nodeList.getLength(); i++) {
         Node n = nodeList.item(i);
         Node tNode = (Node) xpath.evaluate(PACKAGE_MESSAGE_TYPE, n, XPathConstants.NODE);
         String type = tNode.getNodeValue();
         if (SHOW_CONFIG) Log.info(partitionID, "CET00043I", COMPONENT, "parsePackageProperty", new Object[] { type });

         MessageMetaInfo mmi = new MessageMetaInfo(type);

         NodeList attrList = (NodeList) xpath.evaluate(PACKAGE_MESSAGE_ATTRIBUTE, n, XPathConstants.NODESET);
         for (int j = 0; j < attrList.getLength(); j++) {
            Node an = attrList.item(j);
            Node nNode = (Node) xpath.evaluate(PACKAGE_MESSAGE_ATTRIBUTE_NAME, an, XPathConstants.NODE);
            String aName = nNode.getNodeValue();
            Node atNode = (Node) xpath.evaluate(PACKAGE_MESSAGE_ATTRIBUTE_TYPE, an, XPathConstants.NODE);
            String aType = atNode.getNodeValue();
            mmi.add(aName, RecordTypes.intValue(aType));
            if (SHOW_CONFIG) Log.info(partitionID, "CET00044I", COMPONENT, "parsePackageProperty", new Object[] {
               aName, aType});
         }

         ahp.addMessageMetaInfo(mmi);
      }
   }

   private void parsePackageHandler(XPath xpath, Node node, AgentHandlerPackage ahp) throws Exception {
      String packageName = ahp.getName();

      NodeList nodeList = (NodeList) xpath.evaluate(PACKAGE_HANDLER, node, XPathConstants.NODESET);

      for (int i = 0; i < nodeList.getLength(); i++) {
         Node n = nodeList.item(i);
         Node nAgent = (Node) xpath.evaluate(PACKAGE_HANDLER_AGENT, n, XPathConstants.NODE);
         String agentType = nAgent.getNodeValue();
         if (SHOW_CONFIG) Log.info(partitionID, "CET00045I", COMPONENT, "parsePackageHandler", new Object[] {
            agentType});

         Node nDelegate = (Node) xpath.evaluate(PACKAGE_HANDLER_DELEGATABLE, n, XPathConstants.NODE);
         if (nDelegate != null) {
            // Only "true", in any case, marks the agent type as delegatable in this package; any
            // other value is ignored.
            String delegatable = nDelegate.getNodeValue();
            if (delegatable.equalsIgnoreCase("true")) {
               ahp.setAgentDelegatable(agentType, packageName);
            }
         }

         Node nDefault = (Node) xpath.evaluate(PACKAGE_HANDLER_DEFAULT, n, XPathConstants.NODE);
         if (nDefault != null) {
            // The default handler is registered without a message type and, unlike per-message
            // handlers, is not added to the shared handler class set.
            Node nClass = (Node) xpath.evaluate(PACKAGE_HANDLER_DEFAULT_CLASS, nDefault, XPathConstants.NODE);
            String clazz = nClass.getNodeValue();
            ahp.addAgentHandler(agentType, clazz);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00046I", COMPONENT, "parsePackageHandler", new Object[] {
               clazz});
         }

         // specific message

         NodeList messageNodes = (NodeList) xpath.evaluate(PACKAGE_HANDLER_MESSAGE, n, XPathConstants.NODESET);

         if (messageNodes != null) {
            for (int j = 0; j < messageNodes.getLength(); j++) {
               Node mn = messageNodes.item(j);
               Node mnType = (Node) xpath.evaluate(PACKAGE_HANDLER_MESSAGE_TYPE, mn, XPathConstants.NODE);
               String msgType = mnType.getNodeValue();

               Node mnClass = (Node) xpath.evaluate(PACKAGE_HANDLER_MESSAGE_CLASS, mn, XPathConstants.NODE);
               String clazz = mnClass.getNodeValue();
               ahp.addAgentHandler(agentType, msgType, clazz);
               // Per-message handler classes also go into the static set, so callers can see every
               // such class named by any parsed configuration.
               addAgentHandlerClass(clazz);
               if (SHOW_CONFIG) Log.info(partitionID, "CET00047I", COMPONENT, "parsePackageHandler", new Object[] {
                  msgType, clazz});

               NodeList sendList = (NodeList) xpath.evaluate(PACKAGE_HANDLER_MESSAGE_SEND, mn, XPathConstants.NODESET);
               if (sendList != null) {
                  for (int k = 0; k < sendList.getLength(); k++) {
                     Node send = sendList.item(k);
                     Node sendType = (Node) xpath.evaluate(PACKAGE_HANDLER_MESSAGE_SEND_TYPE, send, XPathConstants.NODE);
                     String st = sendType.getNodeValue();

                     // A send without @package is assumed to target the package being parsed.
                     String pkg = packageName;
                     Node sendPackage = (Node) xpath.evaluate(PACKAGE_HANDLER_MESSAGE_SEND_PACKAGE, send,
                        XPathConstants.NODE);
                     if (sendPackage != null) {
                        pkg = sendPackage.getNodeValue();
                     }
                     ahp.addSendMessage(agentType, msgType, st, pkg);
                     if (SHOW_CONFIG) Log.info(partitionID, "CET00048I", COMPONENT, "parsePackageHandler", new Object[] {
                        st, pkg});
                  }
               }
            }
         }

         NodeList delegateNodes = (NodeList) xpath.evaluate(PACKAGE_HANDLER_DELEGATE, n, XPathConstants.NODESET);
         if (delegateNodes != null) {
            for (int j = 0; j < delegateNodes.getLength(); j++) {
               Node dn = delegateNodes.item(j);
               Node dnType = (Node) xpath.evaluate(PACKAGE_HANDLER_DELEGATE_AGENT, dn, XPathConstants.NODE);
               String aType = dnType.getNodeValue();
               Node msgType = (Node) xpath.evaluate(PACKAGE_HANDLER_DELEGATE_MESSAGE, dn, XPathConstants.NODE);
               String msg = msgType.getNodeValue();
               // The delegation is registered with this package's name, the target agent type and
               // the message type; both @agent and @message are required.
               ahp.addAgentDelegate(agentType, aType, packageName, msg);
               if (SHOW_CONFIG) Log.info(partitionID, "CET00049I", COMPONENT, "parsePackageHandler", new Object[] {
                  msg, aType});
            }
         }
      }
   }

   private void parsePackageResolver(XPath xpath, Node node, AgentHandlerPackage ahp) throws Exception {
      String packageName = ahp.getName();
      NodeList rnList = (NodeList) xpath.evaluate(PACKAGE_RESOLVER, node, XPathConstants.NODESET);
      if (rnList != null) {
         for (int i = 0; i < rnList.getLength(); i++) {
            Node rn = rnList.item(i);
            Node rnc = (Node) xpath.evaluate(PACKAGE_RESOLVER_TYPE, rn, XPathConstants.NODE);
            String type = null;
            if (rnc != null) {
               type = rnc.getNodeValue();
               if (SHOW_CONFIG) Log.info(partitionID, "CET00050I", COMPONENT, "parsePackageResolver", new Object[] {
                  type});
            } else {
               if (SHOW_CONFIG) Log.info(partitionID, "CET00051I", COMPONENT, "parsePackageResolver", new Object[0]);
            }
            rnc = (Node) xpath.evaluate(PACKAGE_RESOLVER_CLASS, rn, XPathConstants.NODE);
            String clazz = rnc.getNodeValue();
            if (SHOW_CONFIG) Log.info(partitionID, "CET00052I", COMPONENT, "parsePackageResolver", new Object[] {
               clazz});

            NodeList propN = (NodeList) xpath.evaluate(PACKAGE_RESOLVER_PROPERTY, rn, XPathConstants.NODESET);
            Properties prop = null;
            // The NodeList is empty rather than null when there are no property elements, so the
            // resolver receives an empty Properties object in that case.
            if (propN != null) {
               prop = new Properties();
               for (int j = 0; j < propN.getLength(); j++) {
                  Node pn = propN.item(j);
                  Node pnn = (Node) xpath.evaluate(PACKAGE_RESOLVER_PROPERTY_NAME, pn, XPathConstants.NODE);
                  String pName = pnn.getNodeValue();
                  pnn = (Node) xpath.evaluate(PACKAGE_RESOLVER_PROPERTY_VALUE, pn, XPathConstants.NODE);
                  String pValue = pnn.getNodeValue();
                  prop.put(pName, pValue);
                  if (SHOW_CONFIG) Log.info(partitionID, "CET00053I", COMPONENT, "parsePackageResolver", new Object[] {
                     pName, pValue});
               }
            }

            Class<?> c = Class.forName(clazz);
            Class<? extends Resolver> rc = c.asSubclass(Resolver.class);
            // The class must extend Resolver and have an accessible no-argument constructor;
            // loading, casting and instantiation errors propagate and abort the parse.
            Resolver r = rc.newInstance();
            // setContext receives a two-element array: index 0 is the place for this package as
            // returned by the manager, index 1 is the Properties built above.
            Object[] rctx = { agentManager.getPlace(packageName), prop };
            r.setContext(rctx);
            if (type == null) {
               ahp.addDefaultResolver(r);
            } else {
               ahp.addResolver(type, r);
            }
         }
      }
   }

   private void parsePackageQuery(XPath xpath, Node node, AgentHandlerPackage ahp) throws Exception {
      NodeList nodeList = (NodeList) xpath.evaluate(PACKAGE_QUERY, node, XPathConstants.NODESET);

      for (int i = 0; i < nodeList.getLength(); i++) {
         Node n = nodeList.item(i);

         Node nNode = (Node) xpath.evaluate(PACKAGE_QUERY_NAME, n, XPathConstants.NODE);
         String name = nNode.getNodeValue();

         String maxcache = null;
         Node maxcacheNode = (Node) xpath.evaluate(PACKAGE_QUERY_MAXCACHE, n, XPathConstants.NODE);
         if (maxcacheNode != null) {
            maxcache = maxcacheNode.getNodeValue();
         }

         String cacheevict = null;
         Node cacheevictNode = (Node) xpath.evaluate(PACKAGE_QUERY_CACHEEVICT, n, XPathConstants.NODE);
         if (cacheevictNode != null) {
            cacheevict = cacheevictNode.getNodeValue();
         }

         // Only "true", in any case, makes the query return a single record; a missing or
         // different value leaves it multi-record.
         boolean onerecord = false;
         nNode = (Node) xpath.evaluate(PACKAGE_QUERY_ONERECORD, n, XPathConstants.NODE);
         if (nNode != null) {
            String oneRec = nNode.getNodeValue();
            if (oneRec.equalsIgnoreCase("true")) {
               onerecord = true;
            }
         }

         StringBuffer sb = new StringBuffer("    QUERY:");
         sb.append(name);
         sb.append(" onerecord=");
         sb.append(onerecord);
         if (maxcache != null) {
            sb.append(" maxcache=");
            sb.append(maxcache);
         }
         if (cacheevict != null) {
            sb.append(" cacheevict=");
            sb.append(cacheevict);
         }
         if (SHOW_CONFIG) Log.info(partitionID, "CET00054I", COMPONENT, "parsePackageQuery", new Object[] {
            sb.toString()});

         // The record element and its @type are required; the type is looked up first so a query
         // can reuse a record defined elsewhere.
         Node rNode = (Node) xpath.evaluate(PACKAGE_QUERY_RECORD, n, XPathConstants.NODE);

         Node rnt = (Node) xpath.evaluate(PACKAGE_QUERY_RECORD_TYPE, rNode, XPathConstants.NODE);
         String recordType = rnt.getNodeValue();

         RecordMetaInfo metaInfo = recordMap.get(recordType);

         // Only when the type is unknown is the nested record element parsed inline; that record
         // is used for this query alone and is neither stored in recordMap nor installed.
         if (metaInfo == null) {
            metaInfo = parseRecord(rNode);
         }

         QueryRecordSetMetaInfo qrmi = new QueryRecordSetMetaInfo(metaInfo);

         // statement

         Node sNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL, n, XPathConstants.NODE);

         // The query's sql element is evaluated without a null check, and its select and class
         // children are each optional.
         Node sdNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_SELECT, sNode, XPathConstants.NODE);

         if (sdNode != null) {
            Node sdsNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_SELECT_STATEMENT, sdNode, XPathConstants.NODE);
            String sql = sdsNode.getNodeValue();
            qrmi.setStatement(sql);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00055I", COMPONENT, "parsePackageQuery", new Object[] {
               sql});
         }

         sdNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_CLASS, sNode, XPathConstants.NODE);

         if (sdNode != null) {
            Node sdsNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_CLASS_NAME, sdNode, XPathConstants.NODE);
            String cls = sdsNode.getNodeValue();
            Class<?> c = Class.forName(cls);
            // The class must extend QueryStatement, as for relation statements in parseRecord.
            Class<? extends QueryStatement> cc = c.asSubclass(QueryStatement.class);
            qrmi.setStatementClass(cc);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00056I", COMPONENT, "parsePackageQuery", new Object[] {
               cls});
         }

         // The NodeList is never null, so every query gets a Properties object, empty when there
         // are no property elements.
         NodeList sdNodeList = (NodeList) xpath.evaluate(PACKAGE_QUERY_SQL_PROPERTY, sNode, XPathConstants.NODESET);

         if (sdNodeList != null) {
            Properties p = new Properties();

            for (int j = 0; j < sdNodeList.getLength(); j++) {
               sdNode = sdNodeList.item(j);
               Node sdnNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_PROPERTY_NAME, sdNode, XPathConstants.NODE);
               String pName = sdnNode.getNodeValue();
               Node sdvNode = (Node) xpath.evaluate(PACKAGE_QUERY_SQL_PROPERTY_VALUE, sdNode, XPathConstants.NODE);
               String pVal = sdvNode.getNodeValue();
               if (SHOW_CONFIG) Log.info(partitionID, "CET00057I", COMPONENT, "parsePackageQuery", new Object[] {
                  pName, pVal});
               p.put(pName, pVal);
            }

            qrmi.setStatementProperties(p);
         }

         // derive

         if (recordMap.get(recordType) != null) {
            qrmi.addDeriveRecordMetaInfo(metaInfo);
         }

         NodeList dNodeList = (NodeList) xpath.evaluate(PACKAGE_QUERY_DERIVE, n, XPathConstants.NODESET);
         // Derived records are resolved by name against recordMap in document order, after the
         // query's own record.
         for (int j = 0; j < dNodeList.getLength(); j++) {
            Node dNode = dNodeList.item(j);
            Node ndNode = (Node) xpath.evaluate(PACKAGE_QUERY_DERIVE_NAME, dNode, XPathConstants.NODE);
            String deriveRecordType = ndNode.getNodeValue();

            RecordMetaInfo deriveMetaInfo = recordMap.get(deriveRecordType);
            qrmi.addDeriveRecordMetaInfo(deriveMetaInfo);
            if (SHOW_CONFIG) Log.info(partitionID, "CET00058I", COMPONENT, "parsePackageQuery", new Object[] {
               deriveRecordType});
         }

         if (onerecord) qrmi.setOneRecord();
         // Cache limits are applied last and parsed with Integer.parseInt, so a value such as "10"
         // becomes 10 and a non-numeric value throws NumberFormatException.
         if (maxcache != null) {
            qrmi.setMaxCacheSize(Integer.parseInt(maxcache));
         }
         if (cacheevict != null) {
            qrmi.setEvictSize(Integer.parseInt(cacheevict));
         }

         QueryProvider qp = new QueryProvider(qrmi);
         ahp.addQueryProvider(name, qp);
      }
   }

   private void parseTransactionListener(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node clazz = (Node) xpath.evaluate(TRANSACTIONLISTENER_CLASS, node, XPathConstants.NODE);
      String c = clazz.getNodeValue();
      TransactionListener txl = Class.forName(c).asSubclass(TransactionListener.class)
         .newInstance();
      agentManager.setTransactionListener(txl);
      if (SHOW_CONFIG) Log.info(partitionID, "CET00059I", COMPONENT, "parseTransactionListener", new Object[] {
         c});
   }

   private void parseStartService(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node nType = (Node) xpath.evaluate(STARTSERVICE_TYPE, node, XPathConstants.NODE);
      String type = nType.getNodeValue();

      NodeList nList = (NodeList) xpath.evaluate(STARTSERVICE_ATTRIBUTE, node, XPathConstants.NODESET);
      Properties attr = new Properties();

      if (SHOW_CONFIG) Log.info(partitionID, "CET00060I", COMPONENT, "parseStartService", new Object[] { type });

      for (int i = 0; i < nList.getLength(); i++) {
         Node nn = nList.item(i);

         Node atn = (Node) xpath.evaluate(STARTSERVICE_ATTRIBUTE_NAME, nn, XPathConstants.NODE);
         String atName = atn.getNodeValue();
         Node valn = (Node) xpath.evaluate(STARTSERVICE_ATTRIBUTE_VALUE, nn, XPathConstants.NODE);
         String atVal = valn.getNodeValue();
         attr.put(atName, atVal);

         if (SHOW_CONFIG) Log.info(partitionID, "CET00061I", COMPONENT, "parseStartService", new Object[] {
            atName, atVal});
      }
      // A second startservice with the same type replaces this entry in the services map.
      services.put(type, attr);
   }
   
   /**
    * Reads the first class element under a startup element, which must exist, and stores its
    * attribute name/value pairs under the class name; a repeated attribute name keeps the last
    * value.
    */
   private void parseStartup(Node node) throws Exception {
      XPath xpath = XPathFactory.newInstance().newXPath();

      Node clsNode = (Node) xpath.evaluate(STARTUP_CLASS, node, XPathConstants.NODE);
      Node clsNameNode = (Node) xpath.evaluate(STARTUP_CLASS_NAME, clsNode, XPathConstants.NODE);
      String classname = clsNameNode.getNodeValue();
      
      if (SHOW_CONFIG) Log.info(partitionID, "CET00062I", COMPONENT, "parseStartup", new Object[] { classname });

      NodeList attrList = (NodeList) xpath.evaluate(STARTUP_CLASS_ATTRIBUTE, clsNode, XPathConstants.NODESET);
      Properties attr = new Properties();

      for (int i = 0; i < attrList.getLength(); i++) {
         Node nn = attrList.item(i);

         Node atn = (Node) xpath.evaluate(STARTUP_CLASS_ATTRIBUTE_NAME, nn, XPathConstants.NODE);
         String atName = atn.getNodeValue();
         Node valn = (Node) xpath.evaluate(STARTUP_CLASS_ATTRIBUTE_VALUE, nn, XPathConstants.NODE);
         String atVal = valn.getNodeValue();

         if (SHOW_CONFIG) 
            Log.info(partitionID, "CET00063I", COMPONENT, "parseStartup", 
               new Object[] { atName, atVal });

         attr.put(atName, atVal);
         
      }
      // A second startup entry with the same class name replaces the earlier Properties.
      startup.put(classname, attr);
   }
      

}
