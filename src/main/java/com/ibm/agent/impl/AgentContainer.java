/*
 * Registers agent types, record layouts, resolvers and query providers, then delivers messages to
 * agents inside transactions. Setup happens first: registrations fill plain HashMaps and build one
 * Statement per RecordMetaInfo and one QueryStatement per QueryProvider. start() adds the built-in
 * agent key, children and delegate record layouts, validates every registered layout and sets the
 * start flag. After that, most registration methods throw IllegalStateException, so lookups read
 * the maps without locking. At run time invokeAgent opens a transaction and queues the incoming
 * message. It hands each queued entry to invokeAgentInTx, which may queue replies, and finally
 * commits or rolls back once.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Agent;
import com.ibm.agent.AgentHandlerException;
import com.ibm.agent.AgentKey;
import com.ibm.agent.AgentNotFoundException;
import com.ibm.agent.CommunicationType;
import com.ibm.agent.InvalidAgentException;
import com.ibm.agent.Message;
import com.ibm.agent.MessageFactory;
import com.ibm.agent.MessageListener;
import com.ibm.agent.Place;
import com.ibm.agent.RecordTypes;
import com.ibm.agent.Resolver;
import com.ibm.agent.ServiceContext;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.AgentFactory;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.AgentTypeMetaInfo;
import com.ibm.agent.manager.MessageMetaInfo;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.QueueManager;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.manager.StatementHelper;
import com.ibm.agent.manager.TransactionListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class AgentContainer {
	private static final String COMPONENT = AgentContainer.class.getName();
	
	static String DUMMY = "DUMMY";

	AgentManager manager = null;

	/**
	 * Shared with the TransactionManager and with every Context created for an agent call, so
	 * agent meta info and records seen in one call come from the same cache.
	 */
	AgentCache cache;

	String defaultSchemaName = null;

	String defaultDataSourceName;

	/**
	 * Stays -1 until setPartitionID is called; it is only passed into log calls here.
	 */
	int partitionID = -1;

	/**
	 * Agent type to factory. Written only before start and under its own lock; after start it is
	 * read lock-free.
	 */
	HashMap<String, AgentFactory> factories = new HashMap<String, AgentFactory>();

	/**
	 * Becomes true in start() and never goes back to false. The get methods use it to skip
	 * synchronization, which relies on the add methods refusing writes once it is set.
	 */
	boolean start = false;

	HashMap<String, AgentTypeMetaInfo> typeMetaInfo = new HashMap<String, AgentTypeMetaInfo>();

	TransactionManager txManager;

	/**
	 * Package name to message type to Resolver; getResolver falls back to defaultResolvers only
	 * inside a package that has an entry here.
	 */
	HashMap<String, HashMap<String, Resolver>> resolvers = new HashMap<String, HashMap<String, Resolver>>();

	HashMap<String, Resolver> defaultResolvers = new HashMap<String, Resolver>();

	/**
	 * Package name to provider name to QueryProvider. Providers registered through the
	 * single-argument addQueryProvider get a QueryStatement but no entry here.
	 */
	HashMap<String, HashMap<String, QueryProvider>> queryProviders = new HashMap<String, HashMap<String, QueryProvider>>();

	/**
	 * One QueryStatement per provider, created at registration and handed out for every
	 * transaction.
	 */
	HashMap<QueryProvider, QueryStatement> queryStatements = new HashMap<QueryProvider, QueryStatement>();

	/**
	 * One Statement per RecordMetaInfo. Registering the same meta info again replaces its
	 * statement.
	 */
	HashMap<RecordMetaInfo, Statement> statements = new HashMap<RecordMetaInfo, Statement>();

	/**
	 * Null until start() builds the built-in layouts.
	 */
	RecordMetaInfo agentKeyRecordMetaInfo;

	/**
	 * Set of every registered layout, walked by validate(); recordMetaInfoMap indexes the same
	 * layouts by record type, with a later layout of the same type replacing the earlier one.
	 */
	HashSet<RecordMetaInfo> recordMetaInfoList = new HashSet<RecordMetaInfo>();

	HashMap<String, RecordMetaInfo> recordMetaInfoMap = new HashMap<String, RecordMetaInfo>();

	QueueManager queueManager;

	TransactionListener txListener = null;

	MessageFactoryImpl messageFactory;

	StatementHelper stmtHelper;

	/**
	 * Package name, then agent key, then context name. Contexts are created on first request.
	 */
	HashMap<String, HashMap<AgentKey, HashMap<String, ServiceContextImpl>>> serviceContext = new HashMap<String, HashMap<AgentKey, HashMap<String, ServiceContextImpl>>>();

	HashMap<String, Properties> packageProperties = new HashMap<String, Properties>();

	/**
	 * Filled by reflection in the constructor; stays null if the class cannot be loaded, unless
	 * setDefaultStatementClass replaces it.
	 */
	Class<? extends Statement> defaultStatementClass;

	Class<? extends QueryStatement> defaultQueryStatementClass;

	/**
	 * When null, isPartitionActive treats the partition as always active.
	 */
	PartitionMonitor partitionMonitor = null;
	
	/**
	 * Applied to the three built-in layouts only if set before start() runs.
	 */
	PersistentType agentMetaInfoPersistentType = null;
	
	public AgentContainer(AgentManager manager, QueueManager qm,
			RecordCache recordCache) {
		// The record cache gets its back reference first. The AgentCache is built around it, and
		// the TransactionManager is built from that AgentCache, so these assignments must stay in
		// this order.
		recordCache.setAgentContainer(this);
		this.manager = manager;
		this.cache = new AgentCache(this, recordCache);
		this.txManager = new TransactionManager(this, cache);
		this.queueManager = qm;
		this.messageFactory = new MessageFactoryImpl(this);
		this.stmtHelper = new StatementHelperImpl(recordCache);
		// A missing class is logged and printed, not rethrown; construction still succeeds with
		// the field left null.
		try {
			defaultStatementClass = Class.forName(
					"com.ibm.agent.impl.DefaultStatement").asSubclass(
					Statement.class);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			Log.error("CET00002E", COMPONENT, "<init>", new Object[] {"com.ibm.agent.impl.DefaultStatement"});
		}
		try {
			defaultQueryStatementClass = Class.forName(
					"com.ibm.agent.impl.DefaultQueryStatement").asSubclass(
					QueryStatement.class);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			Log.error("CET00002E", COMPONENT, "<init>", new Object[] {"com.ibm.agent.impl.DefaultQueryStatement"});
		}
	}
	
	public void setAgentMetaInfoPersistentType(PersistentType pt) {
		this.agentMetaInfoPersistentType = pt;
	}

	/**
	 * Builds the three built-in layouts. AgentChildrenTable is keyed by (AgentKey, ChildAgentKey),
	 * AgentDelegateTable by (AgentKey, Package, Message), and AgentKeyTable by AgentKey, with the
	 * other two tables as relation-set columns. Called only from start(), so defaultSchemaName and
	 * agentMetaInfoPersistentType must be set before then.
	 */
	private void createIonianRecordMetaInfo() {

		RecordMetaInfo childRecMetaInfo = new RecordMetaInfoImpl(
				"AgentChildrenTable");
		childRecMetaInfo.addAsKey("AgentKey", RecordTypes._STRING);
		childRecMetaInfo.addAsKey("ChildAgentKey", RecordTypes._STRING);
		childRecMetaInfo.add("AgentPartition", RecordTypes._STRING);
		childRecMetaInfo.setIndexOfAgentKey(0);
		// Parent column 0 and child column 0 are both AgentKey. Each child row therefore joins to
		// the AgentKeyTable row with the same AgentKey.
		int[] parentKeyIndex = new int[1];
		parentKeyIndex[0] = 0;
		int[] childKeyIndex = new int[1];
		childKeyIndex[0] = 0;
		RelationSetMetaInfo rs = new RelationSetMetaInfo(childRecMetaInfo,
				parentKeyIndex, childKeyIndex);
		// Registered without a package or name, so getQueryProvider cannot return it; only its
		// QueryStatement is created.
		QueryProvider qp = new QueryProvider(rs);
		this.addQueryProvider(qp);

		RecordMetaInfo delegateMetaInfo = new RecordMetaInfoImpl(
				"AgentDelegateTable");
		delegateMetaInfo.addAsKey("AgentKey", RecordTypes._STRING);
		delegateMetaInfo.addAsKey("Package", RecordTypes._STRING);
		delegateMetaInfo.addAsKey("Message", RecordTypes._STRING);
		delegateMetaInfo.add("DelegatedAgentKey", RecordTypes._STRING);
		delegateMetaInfo.add("AgentPartition", RecordTypes._STRING);
		parentKeyIndex = new int[1];
		parentKeyIndex[0] = 0;
		childKeyIndex = new int[1];
		childKeyIndex[0] = 0;
		RelationSetMetaInfo drs = new RelationSetMetaInfo(delegateMetaInfo,
				parentKeyIndex, childKeyIndex);
		qp = new QueryProvider(drs);
		this.addQueryProvider(qp);

		agentKeyRecordMetaInfo = new RecordMetaInfoImpl("AgentKeyTable");
		agentKeyRecordMetaInfo.addAsKey("AgentKey", RecordTypes._STRING);
		agentKeyRecordMetaInfo.add("AgentType", RecordTypes._STRING);
		agentKeyRecordMetaInfo.add("AgentRootKey", RecordTypes._STRING);
		agentKeyRecordMetaInfo.add("AgentPartition", RecordTypes._STRING);
		agentKeyRecordMetaInfo.add("AgentParentKey", RecordTypes._STRING);
		agentKeyRecordMetaInfo.add("AgentChildren", rs);
		agentKeyRecordMetaInfo.add("AgentDelegate", drs);
		agentKeyRecordMetaInfo.setIndexOfAgentKey(0);
		// Defined under defaultSchemaName, which is null if setDefaultSchemaName was never called.
		agentKeyRecordMetaInfo.define(this.defaultSchemaName);
		// The relation sets point back to the parent only after the parent layout has been
		// defined.
		rs.setParentRecordMetaInfo(agentKeyRecordMetaInfo);
		drs.setParentRecordMetaInfo(agentKeyRecordMetaInfo);
		if (agentMetaInfoPersistentType != null) {
			agentKeyRecordMetaInfo.setPersistent(agentMetaInfoPersistentType);
			childRecMetaInfo.setPersistent(agentMetaInfoPersistentType);
			delegateMetaInfo.setPersistent(agentMetaInfoPersistentType);
		}

		// addRecordMetaInfo walks AgentKeyTable's relation-set columns. That also registers both
		// child layouts and a further provider for each, before the child layouts are added again
		// directly.
		this.addRecordMetaInfo(agentKeyRecordMetaInfo);
		this.addRecordMetaInfo(childRecMetaInfo);
		this.addRecordMetaInfo(delegateMetaInfo);
	}

	public final AgentManager getAgentManager() {
		return manager;
	}

	public final void setPartitionID(int pid) {
		this.partitionID = pid;
	}

	public final int getPartitionID() {
		return partitionID;
	}

	public void setPartitionMonitor(PartitionMonitor pmon) {
		this.partitionMonitor = pmon;
	}

	/**
	 * Returns true when no monitor is set; otherwise the monitor decides for the given
	 * transaction.
	 */
	public boolean isPartitionActive(Transaction tx) {
		if (partitionMonitor == null) {
			return true;
		}
		return partitionMonitor.isActive(tx);
	}

	public final void setDefaultSchemaName(String schema) {
		this.defaultSchemaName = schema;
	}

	public final String getDefaultSchemaName() {
		return this.defaultSchemaName;
	}

	public final void setDefaultDataSourceName(String dsName) {
		this.defaultDataSourceName = dsName;
	}

	public final String getDefaultDataSourceName() {
		return this.defaultDataSourceName;
	}

	public void setDefaultStatementClass(Class<? extends Statement> cls) {
		this.defaultStatementClass = cls;
	}

	public Class<? extends Statement> getDefaultStatementClass() {
		Log.debug("CET00009D", COMPONENT, "getDefaultStatementClass", defaultStatementClass);
		return this.defaultStatementClass;
	}

	public void setDefaultQueryStatementClass(Class<? extends QueryStatement> cls) {
		this.defaultQueryStatementClass = cls;
	}

	public Class<? extends QueryStatement> getDefaultQueryStatementClass() {
		return this.defaultQueryStatementClass;
	}

	public void setTransactionListener(TransactionListener txListener) {
		this.txListener = txListener;
	}

	public void setProperties(String packageName, Properties prop) {
		packageProperties.put(packageName, prop);
	}

	public Properties getProperties(String packageName) {
		return packageProperties.get(packageName);
	}

	public AgentCache getAgentCache() {
		return this.cache;
	}

	public QueueManager getQueueManager() {
		return this.queueManager;
	}

	public MessageFactory getMessageFactory() {
		return this.messageFactory;
	}

	public TransactionListener getTransactionListner() {
		return this.txListener;
	}

	public RecordMetaInfo getAgentKeyRecordMetaInfo() {
		return this.agentKeyRecordMetaInfo;
	}

	/**
	 * Throws IllegalStateException after start, so the map is never written while lock-free
	 * readers use it.
	 */
	public void addAgentFactory(String agentType, AgentFactory factory) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (factories) {
			factories.put(agentType, factory);
		}
	}

	public AgentFactory getAgentFactory(String agentType) {
		if (start) {
			return factories.get(agentType);
		}
		synchronized (factories) {
			return factories.get(agentType);
		}
	}

	/**
	 * Also registers the type's agent record layout, so every agent type gets a Statement for its
	 * master record.
	 */
	public void addAgentTypeMetaInfo(String agentType, AgentTypeMetaInfo info) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (typeMetaInfo) {
			typeMetaInfo.put(agentType, info);
		}
		RecordMetaInfo mi = info.getAgentRecordMetaInfo();
		addRecordMetaInfo(mi);
	}

	/**
	 * Registers a layout, then its nested layouts depth-first. Each relation-set column's layout
	 * is registered recursively and gets its own QueryProvider. For example, a layout whose column
	 * 2 is a record set registers that child layout and its provider before its own Statement is
	 * built. This method has no start check itself, but the nested addQueryProvider call throws
	 * once started.
	 */
	public void addRecordMetaInfo(RecordMetaInfo mi) {
		recordMetaInfoList.add(mi);
		recordMetaInfoMap.put(mi.getRecordType(), mi);
		int size = mi.size();
		for (int i = 0; i < size; i++) {
			if (mi.isRecordSet(i)) {
				RecordSetMetaInfo msmi = mi.getRelationSetMetaInfo(i);
				addRecordMetaInfo(msmi.getRecordMetaInfo());
				addQueryProvider(new QueryProvider(msmi));
			}
		}
		// Picks the Statement class in this order: the layout's own class, then DummyStatement if
		// the system property DUMMY is "true" in any case, then the container default. Reflection
		// failures are logged and rethrown as RuntimeException.
		Statement stmt = null;
		Class<? extends Statement> cls = mi.getStatementClass();
		if (cls != null) {
			try {
				stmt = cls.newInstance();
				stmt.setDefaultDataSourceName(defaultDataSourceName);
			} catch (IllegalAccessException e) {
				Log.error(partitionID, "CET00004E", COMPONENT, "addRecordMetaInfo", new Object[] {cls, e.getMessage()});
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				Log.error(partitionID, "CET00004E", COMPONENT, "addRecordMetaInfo", new Object[] {cls, e.getMessage()});
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} else {
			// The property is read on every call, so changing it affects only layouts registered
			// afterwards.
			String dummy = System.getProperty("DUMMY", "false");
			if (dummy.equalsIgnoreCase("true")) {
				stmt = new DummyStatement();
				stmt.setDefaultDataSourceName(defaultDataSourceName);
			} else {
				try {
					cls = this.getDefaultStatementClass();
					stmt = cls.newInstance();
					stmt.setDefaultDataSourceName(defaultDataSourceName);
				} catch (IllegalAccessException e) {
					Log.error(partitionID, "CET00004E", COMPONENT, "addRecordMetaInfo", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					Log.error(partitionID, "CET00004E", COMPONENT, "addRecordMetaInfo", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}
		// Every Statement shares the one StatementHelper built over the record cache.
		stmt.setStatementHelper(this.stmtHelper);
		stmt.setRecordMetaInfo(mi);
		statements.put(mi, stmt);
	}

	public void addMessageMetaInfo(MessageMetaInfo metainfo) {
		messageFactory.addMessageMetaInfo(metainfo);
	}

	/**
	 * Returns null for an unregistered type; callers such as startService and invokeAgent check
	 * for that.
	 */
	public AgentTypeMetaInfo getAgentTypeMetaInfo(String agentType) {
		if (start) {
			return typeMetaInfo.get(agentType);
		}
		synchronized (typeMetaInfo) {
			return typeMetaInfo.get(agentType);
		}
	}

	/**
	 * Returns the map's live key set view, not a copy.
	 */
	public Set<String> getAllAgentTypes() {
		if (start) {
			return typeMetaInfo.keySet();
		}
		synchronized (typeMetaInfo) {
			return typeMetaInfo.keySet();
		}
	}

	public AgentMetaInfo getAgentMetaInfo(AgentKey key, Transaction tran)
			throws TransactionException {
		return this.cache.getAgentMetaInfo(key, tran);
	}

	public AgentMetaInfo getAgentMetaInfo(AgentKey key, Transaction tran, PersistentType pt)
					throws TransactionException {
		return this.cache.getAgentMetaInfo(key, tran, pt);
	}

	public void addDefaultResolver(String packageName, Resolver resolver) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (defaultResolvers) {
			defaultResolvers.put(packageName, resolver);
		}
	}

	/**
	 * Creates the per-package map on the first resolver for that package; a second resolver for
	 * the same type replaces the first.
	 */
	public void addResolver(String packageName, String msgType, Resolver resolver) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (resolvers) {
			HashMap<String, Resolver> h = resolvers.get(packageName);
			if (h == null) {
				h = new HashMap<String, Resolver>();
				resolvers.put(packageName, h);
			}
			h.put(msgType, resolver);
		}
	}

	/**
	 * Looks up the resolver for the exact message type first, then the package default. If the
	 * package has no type-specific resolvers at all, it returns null without consulting
	 * defaultResolvers.
	 */
	public Resolver getResolver(String packageName, String msgType) {
		if (start) {
			HashMap<String, Resolver> h = resolvers.get(packageName);
			if (h == null) {
				return null;
			}
			Resolver r = h.get(msgType);
			if (r == null) {
				return defaultResolvers.get(packageName);
			} else {
				return r;
			}
		}
		synchronized (resolvers) {
			HashMap<String, Resolver> h = resolvers.get(packageName);
			if (h == null) {
				return null;
			}
			Resolver r = h.get(msgType);
			if (r == null) {
				return defaultResolvers.get(packageName);
			} else {
				return r;
			}
		}
	}

	/**
	 * Stores the provider under its package and name, then builds its QueryStatement. The order of
	 * choices matches addRecordMetaInfo: the provider's own class, then DummyQueryStatement when
	 * DUMMY is "true", then the default query class.
	 */
	public void addQueryProvider(String packageName, String name, QueryProvider qp) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (queryProviders) {
			HashMap<String, QueryProvider> h = queryProviders.get(packageName);
			if (h == null) {
				h = new HashMap<String, QueryProvider>();
				queryProviders.put(packageName, h);
			}
			h.put(name, qp);
			RecordSetMetaInfo msmi = qp.getRecordSetMetaInfo();
			Class<? extends QueryStatement> cls = msmi.getStatementClass();
			QueryStatement stmt = null;
			if (cls != null) {
				try {
					stmt = cls.newInstance();
					stmt.setDefaultDataSourceName(defaultDataSourceName);
				} catch (IllegalAccessException e) {
					Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			} else {
				String dummy = System.getProperty("DUMMY", "false");
				if (dummy.equalsIgnoreCase("true")) {
					stmt = new DummyQueryStatement();
					stmt.setDefaultDataSourceName(defaultDataSourceName);
				} else {
					try {
						cls = this.getDefaultQueryStatementClass();
						stmt = cls.newInstance();
						stmt.setDefaultDataSourceName(defaultDataSourceName);
					} catch (IllegalAccessException e) {
						Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
						e.printStackTrace();
						throw new RuntimeException(e);
					} catch (InstantiationException e) {
						Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
			stmt.setStatementHelper(this.stmtHelper);
			stmt.setQueryProvider(qp);
			queryStatements.put(qp, stmt);
		}
	}

	/**
	 * Same statement creation as the named variant, but the provider is not stored under any name,
	 * so it is reachable only by passing the same provider object to getQueryStatement.
	 */
	public void addQueryProvider(QueryProvider qp) {
		if (start) {
			throw new IllegalStateException("AgentManager is in service.");
		}
		synchronized (queryProviders) {
			RecordSetMetaInfo msmi = qp.getRecordSetMetaInfo();
			Class<? extends QueryStatement> cls = msmi.getStatementClass();
			QueryStatement stmt = null;
			if (cls != null) {
				try {
					stmt = cls.newInstance();
					stmt.setDefaultDataSourceName(defaultDataSourceName);
				} catch (IllegalAccessException e) {
					Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			} else {
				String dummy = System.getProperty("DUMMY", "false");
				if (dummy.equalsIgnoreCase("true")) {
					stmt = new DummyQueryStatement();
					stmt.setDefaultDataSourceName(defaultDataSourceName);
				} else {
					try {
						cls = this.getDefaultQueryStatementClass();
						stmt = cls.newInstance();
						stmt.setDefaultDataSourceName(defaultDataSourceName);
					} catch (IllegalAccessException e) {
						Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
						e.printStackTrace();
						throw new RuntimeException(e);
					} catch (InstantiationException e) {
						Log.error(partitionID, "CET00003E", COMPONENT, "addQueryProvider", new Object[] {cls, e.getMessage()});
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
			stmt.setStatementHelper(this.stmtHelper);
			stmt.setQueryProvider(qp);
			queryStatements.put(qp, stmt);
		}
	}

	public QueryProvider getQueryProvider(String packageName, String name) {
		if (start) {
			HashMap<String, QueryProvider> h = queryProviders.get(packageName);
			if (h == null) {
				return null;
			}
			return h.get(name);
		}
		synchronized (queryProviders) {
			HashMap<String, QueryProvider> h = queryProviders.get(packageName);
			if (h == null) {
				return null;
			}
			return h.get(name);
		}
	}

	/**
	 * Returns the one statement built at registration, whatever transaction is passed; null for a
	 * provider never registered.
	 */
	public QueryStatement getQueryStatement(QueryProvider qp, Transaction tx) {
		return queryStatements.get(qp);
	}

	public Statement getStatement(RecordMetaInfo metaInfo, Transaction tx) {
		return statements.get(metaInfo);
	}

	// TODO define how to delete a service context
	public ServiceContext getServiceContext(AgentKey key, String packageName, String name) {
		synchronized (serviceContext) {
			HashMap<AgentKey, HashMap<String, ServiceContextImpl>> packageMap = serviceContext.get(packageName);
			if (packageMap == null) {
				packageMap = new HashMap<AgentKey, HashMap<String, ServiceContextImpl>>();
				serviceContext.put(packageName, packageMap);
			}
			HashMap<String, ServiceContextImpl> keyMap = packageMap.get(key);
			if (keyMap == null) {
				keyMap = new HashMap<String, ServiceContextImpl>();
				packageMap.put(key, keyMap);
			}
			ServiceContextImpl c = keyMap.get(name);
			if (c == null) {
				c = new ServiceContextImpl(this);
				keyMap.put(name, c);
			}
			return c;
		}
	}

	/**
	 * Does nothing once started, so layouts are validated only during start().
	 */
	public void validate() {
		if (start) {
			return;
		}
		Iterator<RecordMetaInfo> i = recordMetaInfoList.iterator();
		while (i.hasNext()) {
			RecordMetaInfo rmi = i.next();
			rmi.validate();
		}
	}

	/**
	 * The built-in layouts must be added before the start flag is set, because addQueryProvider
	 * rejects calls afterwards. The cache is started only after validation passes. A second call
	 * returns at once.
	 */
	public void start() throws Exception {
		if (start) {
			return;
		}
		createIonianRecordMetaInfo();
		this.validate();
		this.validate();
		start = true;
		this.cache.start();
	}

	/**
	 * Uses two transactions. The first creates the agent if no meta info exists for the key under
	 * the type's persistent type. The second sends it the "system"/"create" message. Calling this
	 * twice for one key skips creation the second time but sends the create message again.
	 */
	public void startService(AgentKey key, String agentType, Object[] args) {
		AgentTypeMetaInfo atmi = getAgentTypeMetaInfo(agentType);
		if (atmi == null) {
			Log.error(partitionID, "CET00006E", COMPONENT, "startService", new Object[] {agentType});
			throw new IllegalArgumentException("Unknown agent type: " + agentType);
		}
		if (!atmi.isService()) {
			Log.error(partitionID, "CET00008E", COMPONENT, "startService", new Object[] {agentType});
			throw new IllegalArgumentException("Not a service agent: " + agentType);
		}
		// A null args array is rejected because it carries the agent's master record values.
		if (args == null) {
			Log.error(partitionID, "CET00007E", COMPONENT, "startService", new Object[] {agentType});
			throw new IllegalArgumentException("No master record is defined: " + agentType);
		}
		Transaction tx = this.beginTransaction();
		try {
			AgentMetaInfo ami = this.getAgentMetaInfo(key, tx, atmi.getPersistentType());
			if (ami == null) {
				this.createIndependentAgent(key, agentType, args, tx);
			}
			this.commitTransaction(tx);
		} catch (Exception e) {
			try {
				this.rollbackTransaction(tx);
				Log.error(partitionID, "CET00005E", COMPONENT, "startService", new Object[] {e.getMessage()});
				throw new RuntimeException(e);
			} catch (TransactionFailedException ee) {
				throw new RuntimeException("Rollback failed", ee);
			}
		}
		if (Log.debugEnabled()) {
			Log.debug(partitionID, "CET00010D", COMPONENT, "startService", new Object[] {key});
		}
		// The creation is committed before this transaction starts, so the agent's records exist
		// when it handles the create message.
		tx = this.beginTransaction();
		try {
			MessageFactory mf = this.getMessageFactory();
			Message msg = mf.getMessage("system", "create");
			this.send(key, msg, null, tx);
			this.commitTransaction(tx);
		} catch (InvalidAgentException e) {
			try {
				e.printStackTrace();
				this.rollbackTransaction(tx);
				Log.fatal(partitionID, "CET00001F", COMPONENT, "startService", new Object[] {key, e.getMessage()});
			} catch (TransactionFailedException ee) {
				throw new RuntimeException("Rollback failed", ee);
			}
		} catch (Exception e) {
			try {

				e.printStackTrace();
				this.rollbackTransaction(tx);
			} catch (TransactionFailedException ee) {
				throw new RuntimeException("Rollback failed", ee);
			}
		}
	}

	public boolean isStarted() {
		return start;
	}

	/**
	 * Throws AgentNotFoundException when the cache has no meta info for the key.
	 */
	public AgentKey getAgentRootKey(AgentKey key, Transaction tx) throws AgentNotFoundException, TransactionException {
		AgentMetaInfo metaInfo = this.cache.getAgentMetaInfo(key, tx);
		if (metaInfo == null) {
			throw new AgentNotFoundException(key);
		} else {
			return metaInfo.getRootAgentKey();
		}
	}

	/**
	 * Marks the message one-way and stamps sender and receiver, then hands it to the queue
	 * manager. The caller's transaction is not involved.
	 */
	public void postWithNewTransaction(AgentKey sender, AgentKey destination, Message msg, MessageListener listener) {
		((MessageImpl) msg).setCommunicationType(CommunicationType.ONEWAY);
		((MessageImpl) msg).setSenderAgentKey(sender);
		((MessageImpl) msg).setReceiverAgentKey(destination);
		queueManager.post(destination, msg, listener);
	}

	/**
	 * Delivers synchronously within the caller's transaction. A fresh agent instance is built from
	 * the type's factory and given a Context bound to tx. The agent's onMessage result is returned
	 * to the caller.
	 */
	public Message send(AgentKey destination, Message msg, MessageListener listener, Transaction tx)
			throws TransactionException, AgentHandlerException {
		AgentMetaInfo metaInfo = this.cache.getAgentMetaInfo(destination, tx);
		String type = metaInfo.getType();
		AgentFactory factory = this.getAgentFactory(type);
		AgentTypeMetaInfo tinfo = this.getAgentTypeMetaInfo(type);
		Agent agent = factory.createAgent();
		Context c = new Context(this, this.cache, metaInfo, tinfo, tx);
		agent.setContext(c);
		((MessageImpl) msg).setReceiverAgentKey(destination);
		return agent.onMessage(msg, listener);
	}

	/**
	 * Commands are posted with no destination key and no listener.
	 */
	public void postCommand(Command command) {
		queueManager.post(null, command, null);
	}

	// TODO clearify timing: when stmt.insert will be called
	public void createAgent(Agent agent, AgentKey key, String agentType, Object[] args)
			throws TransactionException {
		this.cache.createAgent(agent, key, agentType, args);
	}

	public void createIndependentAgent(AgentKey key, String agentType,
			Object[] args, Transaction tx) throws TransactionException {
		this.cache.createIndependentAgent(key, agentType, args, tx);
	}

	public boolean exists(AgentKey key, Transaction tx)
			throws TransactionException {
		AgentMetaInfo metaInfo = this.cache.getAgentMetaInfo(key, tx);
		if (Log.debugEnabled()) {
			Log.debug("CET00011D", COMPONENT, "exists", key, metaInfo);
		}
		if (metaInfo == null) {
			if (Log.debugEnabled()) {
				Log.debug("CET00012D", COMPONENT, "exists", key);
			}
			return false;
		}
		if (Log.debugEnabled()) {
			Log.debug("CET00013D", COMPONENT, "exists", key);
		}
		return true;
	}

	// This method does not check if the agent metainfo exists.
	// If this.exists() method is already checked
	public boolean existsAgentRecord(AgentKey key, String agentType, Transaction tx)
			throws TransactionException {
		CachedRecord rec = cache.getRecordForUpdate(getAgentTypeMetaInfo(
				agentType).getAgentRecordMetaInfo(), key.getKey(), tx);
		if (rec == null) {
			return false;
		}
		return true;
	}

	// This method does not check if the agent metainfo exists.
	// If this.exists() method is already checked
	public boolean existsRecord(Object key, String recordType, Transaction tx)
			throws TransactionException {
		CachedRecord rec = cache.getRecordForUpdate(getRecordMetaInfo(recordType), key, tx);
		if (rec == null) {
			return false;
		}
		return true;
	}

	/**
	 * Entry point for a queued message. It runs the message and any replies it produces in one
	 * transaction. The outcome goes to the message's MessageReply when there is one. Every exit
	 * path tells the queue manager the message was executed.
	 */
	public void invokeAgent(AgentKey key, Message msg, MessageListener listener) {
		MessageReply msgReply = ((MessageImpl) msg).getMessageReply();
		// Before start, a transaction is opened only to carry the IllegalStateException back
		// through the reply; it is rolled back and the exception is thrown.
		if (!start) {
			try {
				TransactionImpl tx = (TransactionImpl) this.txManager.begin();
				IllegalStateException e = new IllegalStateException(
						"AgentManager has not been started yet.");
				if (msgReply != null) {
					msgReply.setException(e);
					tx.putMessageReply(msgReply);
				}
				Log.warning(tx.getPartitionID(), "CET00005W", COMPONENT, "invokeAgent", new Object[] {tx.toString(), e.getMessage()});
				e.printStackTrace();
				try {
					tx.rollbackWithException();
				} catch (TransactionFailedException te) {
					throw new RuntimeException("Rollback failed", te);
				}
				throw e;
			} finally {
				queueManager.executed(key, msg);
			}
		}
		TransactionImpl tx = (TransactionImpl) this.txManager.begin();
		String agentType = ((MessageImpl) msg)
				.getDestinationAgentCreationType();
		// A creation type on the message means the destination may need creating first. Only
		// transient types are created here, in their own transaction that is committed before
		// delivery.
		if (agentType != null) {
			try {
				AgentTypeMetaInfo atmi = this.getAgentTypeMetaInfo(agentType);
				if (atmi == null) {
					throw new RuntimeException("no agent type is defined:"
							+ agentType);
				}
				PersistentType pt = atmi.getPersistentType();
				if (((PersistentTypeImpl) pt).isTransient()) {
					if (Log.debugEnabled()) {
						Log.debug(tx.getPartitionID(), "CET00014D", COMPONENT, "invokeAgent", new Object[] {});
					}
					this.createIndependentAgent(key, agentType, ((MessageImpl) msg).getDestinationAgentCreationParams(), tx);
					// Transient records live on the transaction, so they are captured before the
					// commit and attached to the new transaction that delivers the message.
					TransientRecordSet trSet = tx.getTransientRecords();
					tx.commit();
					tx = (TransactionImpl) this.txManager.begin();
					tx.setTransientRecords(trSet);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					tx.rollbackWithException();
				} catch (TransactionFailedException ee) {
					throw new RuntimeException("Failed to rollback", ee);
				} finally {
					queueManager.executed(key, msg);
				}
				Log.warning(tx.getPartitionID(), "CET00006W", COMPONENT, "invokeAgent", new Object[] {});
				throw new RuntimeException("Failed to create an agent instance", e);
			}
		}
		if (Log.debugEnabled()) {
			Log.debug(tx.getPartitionID(), "CET00015D", COMPONENT, "invokeAgent", new Object[] {tx.toString()});
		}
		// The queue starts with the incoming message. Each agent call may append a reply entry,
		// which is handled in the same transaction. For example, A returning a reply to B queues
		// B, which runs next before the single commit. A rollback stops the loop early.
		try {
			TxQueue queue = tx.getQueue();
			queue.put(new QueueEntry(msg.getSenderAgentKey(), key, msg));
			while (!queue.isEmpty() && !tx.isRollback()) {
				QueueEntry qe = queue.get();
				Message m = qe.getMessage();
				AgentKey destkey = qe.getReceiver();
				if (Log.debugEnabled()) {
					Log.debug(tx.getPartitionID(), "CET00016D", COMPONENT, "invokeAgent", new Object[] {destkey.toString()});
				}
				// An entry's own listener wins; otherwise the caller's listener is used. The
				// caller's MessageReply is passed to every entry.
				this.invokeAgentInTx(tx, destkey, m, (qe.getListener() != null) ? qe.getListener() : listener, msgReply);
			}
			if (!tx.isRollback()) {
				tx.commit();
				if (Log.debugEnabled()) {
					Log.debug(tx.getPartitionID(), "CET00017D", COMPONENT, "invokeAgent", new Object[] {tx.toString()});
				}
			} else {
				tx.rollback();
			}
		} catch (AgentHandlerException e) {
			try {
				tx.rollbackWithException();
			} catch (TransactionFailedException te) {
				throw new RuntimeException("Rollback failed", te);
			}
		} catch (AgentNotFoundException e) {
			if (msgReply != null) {
				msgReply.setException(e);
				tx.putMessageReply(msgReply);
			}
			Log.warning(tx.getPartitionID(), "CET00007W", COMPONENT, "invokeAgent", new Object[] {e.getMessage()});
			e.printStackTrace();
			try {
				tx.rollbackWithException();
			} catch (TransactionFailedException te) {
				throw new RuntimeException("Rollback failed", te);
			}
		} catch (TransactionException e) {
			if (msgReply != null) {
				msgReply.setException(e);
				tx.putMessageReply(msgReply);
			}
			Log.warning(tx.getPartitionID(), "CET00005W", COMPONENT, "invokeAgent", new Object[] {tx.toString(), e.getMessage()});
			e.printStackTrace();
			try {
				tx.rollbackWithException();
			} catch (TransactionFailedException te) {
				throw new RuntimeException("Rollback failed", te);
			}
		} catch (TransactionFailedException e) {
			if (msgReply != null) {
				msgReply.setException(e);
				tx.putMessageReply(msgReply);
			}
			Log.warning(tx.getPartitionID(), "CET00005W", COMPONENT, "invokeAgent", new Object[] {tx.toString(), e.getMessage()});
			e.printStackTrace();
			try {
				tx.rollbackWithException();
			} catch (TransactionFailedException te) {
				throw new RuntimeException("Rollback failed", te);
			}
		} catch (Exception e) {
			if (msgReply != null) {
				msgReply.setException(e);
				tx.putMessageReply(msgReply);
			}
			Log.warning(tx.getPartitionID(), "CET00005W", COMPONENT, "invokeAgent", new Object[] {tx.toString(), e.getMessage()});
			e.printStackTrace();
			try {
				tx.rollbackWithException();
			} catch (TransactionFailedException te) {
				throw new RuntimeException("Rollback failed", te);
			}
		} finally {
			if (Log.debugEnabled()) {
				Log.debug(tx.getPartitionID(), "CET00018D", COMPONENT, "invokeAgent", new Object[] {tx});
			}
			// Runs for both commit and rollback, so the queue manager learns the message is done
			// whatever the outcome.
			queueManager.executed(key, msg);
		}
	}

	/**
	 * Handles one queued entry. It checks that the agent exists and that its root key matches,
	 * then calls a fresh agent instance. If the result is a reply, it is queued on the
	 * transaction; otherwise a MessageReply is recorded on it.
	 */
	private void invokeAgentInTx(TransactionImpl tx, AgentKey key, Message msg, MessageListener listener,
			MessageReply messageReply)
			throws AgentNotFoundException, TransactionException, AgentHandlerException, TransactionFailedException {
		// msgReply, can be null, will be set the first message listener.
		AgentMetaInfo metaInfo = this.cache.getAgentMetaInfo(key, tx);
		// The listener is told the message was not delivered before AgentNotFoundException is
		// thrown, and invokeAgent rolls the transaction back.
		if (metaInfo == null) {
			if (listener != null) {
				listener.notDelivered(msg, this.getPlace(msg.getPackageName()), tx);
			}
			throw new AgentNotFoundException(key);
		}
		String type = metaInfo.getType();

		{
			// The key must carry a root key. If none is stored, the key must be its own root; if
			// one is stored, it must match. For example, key "a" with root "r" passes when the
			// stored root is "r" and fails when it is "s".
			String rk = key.getRootKey();
			if (rk == null) {
				throw new IllegalStateException("no root key: " + key + " [" + msg + "]");
			} else {
				AgentKey rootKey = metaInfo.getRootAgentKey();
				if (rootKey == null) {
					if (rk != key.getKey() && !rk.equals(key.getKey())) {
						throw new IllegalArgumentException("incorrect root key: " + key + ", rootkey in AgentKey:"
								+ rk + " rootkey in database: null [" + msg + "]");
					}
				} else if (!rootKey.getKey().equals(rk)) {
					throw new IllegalArgumentException("incorrect root key: " + key + ", rootkey in AgentKey:" + rk
							+ " rootkey in database:" + rootKey.getKey() + " [" + msg + "]");
				}
			}
		}

		AgentFactory factory = this.getAgentFactory(type);
		AgentTypeMetaInfo tinfo = this.getAgentTypeMetaInfo(type);
		Agent agent = factory.createAgent();
		Context c = new Context(this, this.cache, metaInfo, tinfo, tx);
		agent.setContext(c);
		// noReply stays true unless a reply message is queued. In that case no MessageReply is
		// recorded for this entry, since the reply will be delivered instead.
		boolean noReply = true;
		MessageReply msgReply = null;
		try {
			Message reply = agent.onMessage(msg, listener);
			if (reply != null && !tx.isCompleted()) {
				noReply = false;
				TxQueue queue = tx.getQueue();
				queue.put(new QueueEntry(agent.getAgentKey(), reply.getReceiverAgentKey(), reply));
			} else {
				// If the agent returned nothing and the transaction already finished, the caller's
				// reply is used; otherwise the reply attached to this message is used.
				if (reply == null && tx.isCompleted()) {
					// transaction finished.
					msgReply = messageReply;
				} else {
					msgReply = ((MessageImpl) msg).getMessageReply();
				}
			}
		} catch (TransactionException e) {
			if (messageReply != null) {
				messageReply.setException(e);
				msgReply = messageReply;
			}
			throw e;
		} catch (AgentHandlerException e) {
			if (messageReply != null) {
				messageReply.setException(e);
				msgReply = messageReply;
			}
			throw e;
		} catch (Throwable t) {
			TransactionFailedException e = new TransactionFailedException(t);
			if (messageReply != null) {
				messageReply.setException(e);
				msgReply = messageReply;
			}
			throw e;
		} finally {
			// Only a reply that has actually been replied to is queued on the transaction,
			// including one that now carries an exception from the catch branches.
			if (noReply) {
				if (msgReply != null && msgReply.replied()) {
					tx.putMessageReply(msgReply);
				}
			}
		}
	}

	/**
	 * Returns null when no resolver applies. Any exception from the resolver is wrapped in
	 * ApplicationRuntimeException.
	 */
	public Collection<AgentKey> resolve(Message msg, Transaction tx) {
		String packageName = msg.getPackageName();
		Resolver r = getResolver(packageName, msg.getType());
		if (r == null) {
			return null;
		}
		try {
			return r.resolve(msg, tx);
		} catch (Exception e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	/**
	 * Creates a new PlaceImpl on every call.
	 */
	public Place getPlace(String packageName) {
		return new PlaceImpl(this, packageName);
	}

	public Transaction beginTransaction() {
		return txManager.begin();
	}

	/**
	 * Casts to TransactionImpl, so any other Transaction implementation causes a
	 * ClassCastException.
	 */
	public void commitTransaction(Transaction tx)
			throws TransactionFailedException {
		((TransactionImpl) tx).commit();
	}

	public void rollbackTransaction(Transaction tx)
			throws TransactionFailedException {
		tx.rollback();
	}

	/**
	 * Returns the live registration set, not a copy.
	 */
	public Collection<RecordMetaInfo> getAllRecordMetaInfo() {
		return this.recordMetaInfoList;
	}

	public RecordMetaInfo getRecordMetaInfo(String type) {
		return recordMetaInfoMap.get(type);
	}

	public void dump() {
		this.cache.dump();
	}

}
