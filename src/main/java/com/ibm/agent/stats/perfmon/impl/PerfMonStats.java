/*
 * Publishes per-server performance counters as a JMX MBean whose StatsModules attribute is an
 * open-type table with one row per active server. The constructor connects to an ObjectGrid
 * catalog and starts a daemon thread that calls refreshAll, sleeps for the current interval, and
 * repeats. Each refresh looks up active server names, reads their rows from the "perfmonstats" map
 * in one session transaction, and swaps in a new table under the lock. Listeners then get an
 * AttributeChangeNotification carrying the old and new tables. setInterval changes the sleep time
 * and sends its own notification.
 */
package com.ibm.agent.stats.perfmon.impl;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.stats.perfmon.PerfMonStatsMBean;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * Extends StandardMBean so JMX attributes come from the PerfMonStatsMBean interface passed to
 * super. Notification methods are forwarded to a private NotificationBroadcasterSupport.
 */
public class PerfMonStats extends StandardMBean implements NotificationEmitter, PerfMonStatsMBean {

	/**
	 * Item names of one table row; index i here pairs with index i in itemTypes, so the two arrays
	 * must stay the same length and in the same order. The names also serve as their own
	 * descriptions.
	 */
	public static final String[] itemNames = { "ServerName",
			"FileOpen", "FileRead", "FileWrite", "FileAppend", "FileFlush", "FileLock", 
			"CacheFind", "CacheRead", "CacheWrite", "CachePrefetch", "CachePrefetchWait", "CachePreflush", 
			"CacheLRUWrite", "CacheSlotWait", "CacheSlotReplace", "CacheWriteStorageLeaf", "CacheWriteStorageIndex", 
			"CacheWriteBonsaiLeaf", "CacheWriteBonsaiIndex",
			"RPCMessages", "RPCRead", "RPCWrite", "RPCUncompressed", "RPCCompressed", 
			"ComSelEmpty", "ComSelFound", "SQLPrepare", "SQLExecute", "SQLFetch", 
			"DBEInsert", "DBEDelete", "DBEUpdate", "DBEFetch", "DBEDdOperation", 
			"ProcCompile", "ProcExec", "ProcSQLPrepare", "ProcSQLExecute", "ProcSQLFetch", 
			"TrigCompile", "TrigExec", "TrigSQLPrepare", "TrigSQLExecute", "TrigSQLFetch", 
			"SAInsert", "SADelete", "SAUpdate", "SAFetch",
			"TransCommit", "TransAbort", "TransRollback", "TransReadonly", 
			"TransBuf", "TransBufCleanup", "TransBufAdded", "TransBufRemoved",
			"TransValidate", "TransActive", "TransReadLevel",
			"IndWrite", "IndNomrgWrite", "LogWrite", "LogFileWrite", "LogNocpWrite", "LogSize", 
			"SearchActive", "DbSize", "DbFreeSize", "MemSize",
			"MergeQuickstep", "MergeStep", "MergeStepPurge", "MergeStepUser", "MergeOper", "MergeCleanup", "MergeActive", "MergeNomrgWrite", "MergeFileWrite", "MergeFileRead", 
			"MergeLevel", "BackupStep", "BackupActive", "CheckpointActive", "CheckpointCount", "CheckpointFileWrite", "CheckpointFileRead",
			"EstReadSamples", 
			"SorterStartSort", "SorterAddRow", "SorterFetchRow",
			"SyncReplMsgForw", "SyncReplMsgGetr", "SyncReplMsgExec", "SyncMastMsgRead", "SyncMastMsgExec", "SyncMastMsgWrite", "SyncMastSubs", 
			"LogFlushL", "LogFlushP", "LogGrpcommwkup", "LogFlushFull", "LogWaitFlush", 
			"LogWriteqFullRec", "LogWriteqFullByt", "LogWriteqRecords", "LogWriteqBytes", "LogWriteqPendingBytes", "LogWriteqAdd", "LogWriteqWrite", 
			"HSBOperationCount", "HSBCommitCount", "HSBPacketCount", "HSBFlushCount", "HSBCachedBytes", "HSBCachedOps", "HSBFlusherBytes", "HSBNotsentBytes", "HSBGroupedAcks", "HSBState",
			"HSBWaitCpmes", "HSBSecondaryQueues", "HSBLogReqcount", "HSBLogWaitct", "HSBLogFreespc", "HSBCatchupReqcnt", "HSBCatchupWaitcnt", "HSBCatchupFreespc", "HSBAloneFreespc",
			"TabcurCreate", "TabcurResetFull", "TabcurResetSmpl", "TabcurEstimate",
			"ThreadCount", "TransWaitReadlvl", "LockOk", "LockTimeout", "LockDeadlock", "LockDeadlockCheck", "LockDeadlockLoop", "LockWait", "LockCount",
			"DroppedSearchBuffers", "NumberOfSearchBuffers", "NOCHECKOperations",
			"MMECurNumOfLocks", "MMEMaxNumOfLocks", "MMECurNumOfLockChains", "MMEMaxNumOfLockChains", "MMELongestLockChainPath", "MMEMemUsedByTuples", "MMEMemUsedByIndexes", 
			"MMEMemUsedByPageStructs", "MMEUnnecMutexedSearches", "MMENonmatchedRO", "MMENonmatchedEXCL", "MMEInsertsWithXGate", "MMEDeletesWithXGate", "MMEHotspotProtection",
			"MMEFfmemPrivctxInit", "MMEFfmemPrivctxDone", "PostedEventsQueue", 
			"IndexSearchBoth", "IndexSearchStorage", 
			"BtreeNodeSearchKeys", "BtreeNodeSearchMismatch", "BtreeNodeBuildMismatch", "BtreeNodeSplit", "BtreeNodeRelocate", "BtreeNodeDeleteEmpty", "BtreeNodeExclusive",
			"BtreeKeyRead", "BtreeKeyReadDelete", "BtreeKeyReadOldversion", "BtreeKeyReadAbort",
			"BtreeStorageLeafLen", "BtreeStorageIndexLen", "BtreeBonsaiLeafLen", "BtreeBonsaiIndexLen",
			"BonsaitreeHeight", "BtreeLockNode", "BtreeLockTree", "BtreeLockFullPath", "BtreeLockPartialPath", "BtreeGetNoLock", "BtreeGetSharedLock", 
			"PessimisticGateWait", "MergeGateWait", "StorageGateWait", "BonsaiGateWait", "ActionGateWait", "MMEPagesGateWait", "MMEIndexGateWait", "GateWait",
			"LogreaderSpmReqcount", "LogreaderSpmWaitct", "LogreaderSpmFreespc", "LogreaderLogdataQueueLen", "LogreaderRecordQueueLen", "LogreaderStmtQueueLen",
			"LogreaderOpenCursors", "LogreaderRecordsProcessed", "LogreaderRecordsSent", "LogreaderCommitsProcessed", "LogreaderCommitsSent", "LogreaderMessagesSent",
			"LogreaderCatchupState", "LogreaderCatchupQueueLen", "LogreaderCatchupQueueSize", "LogreaderPendingQueueLen", "LogreaderMemcacheQueueLen", "LogreaderBatchQueueLen",
			"LogreaderFlushBatchFull", "LogreaderFlushBatchForce",
			"TSAppliedTransactions", 
			"PassthroughOpenConnections", "PassthroughOpenStatements", "PassthroughReads", "PassthroughNonReads", "PassthroughCommits", "PassthroughRollbacks",
			"PassthroughResultCnv", "PassthroughParamCnv", "PassthroughFailures", "PassthroughReprepare",
			"XATransStart", "XATransEnd", "XATransResume", "XATransPrepare", "XATransCommit", "XATransRollback", "XATransForget", "XATransRecover", "XATransActive",
			"SMAConnectionCount", "SMASharedMemoryUsed", "DBActiongateLockTimeLatest", "DBActiongateLockTimeSum", "DBActiongateLockCount"
	};
	
	/**
	 * Open type of each item in itemNames, position by position; inserting or removing an entry in
	 * one array without the other shifts every later item onto the wrong type.
	 */
	public static final OpenType[] itemTypes = {
			SimpleType.STRING,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, 
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, 
			SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, 
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.FLOAT,
			SimpleType.FLOAT,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER,
			SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.FLOAT, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER
	};

	/**
	 * Built once in the static block and shared by every instance; each row of every modules table
	 * must match this type.
	 */
	public static CompositeType compositeType;
	/**
	 * Table type whose rows are keyed on itemNames[0], so each row is identified by its server
	 * name.
	 */
	public static TabularType tabularType;
	private static final String compositeTypeName = CompositeType.class.getName(); 
	private static final String tabularTypeName = TabularType.class.getName();

	static {
		try {
			// The CompositeType constructor checks that names, descriptions and types have equal
			// lengths and that names are unique. If it throws, the exception is only printed and
			// both types stay null.
			compositeType = new CompositeType(compositeTypeName, "PerfMonStatsModule", itemNames, itemNames, itemTypes);
			// Indexing on ServerName means a table cannot hold two rows with the same server name;
			// TabularDataSupport.put rejects the second.
			tabularType = new TabularType(tabularTypeName, "A table of PerfMonStatsModule", compositeType, new String[] { itemNames[0] });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Guards reads and replacement of modules between the refresh thread and JMX callers of
	 * getStatsModules.
	 */
	private final Object lock = new Object();
	/**
	 * One grid session owned by this instance and used only by the refresh thread, one transaction
	 * per refresh.
	 */
	private final Session session;
	private final RegionCatalog catalog;
	/**
	 * Replaced by a new table on every refresh rather than edited in place, so an earlier
	 * reference keeps its old contents.
	 */
	private TabularDataSupport modules;
	/**
	 * Volatile so a value set through JMX is seen by the refresh thread on its next sleep without
	 * taking the lock.
	 */
	private volatile int interval;
	
	public PerfMonStats(Properties props) throws Exception {
		// implements the MBean interface
		super(PerfMonStatsMBean.class);
		
		// Catalog server addresses, used both for the grid connection and for
		// RegionCatalog.getInstance.
		String catalogServerAddresses = props.getProperty("catalog");
		// Milliseconds between refreshes, 5000 when absent; a non-numeric value makes parseInt
		// throw and construction fail.
		this.interval = Integer.parseInt(props.getProperty("interval", "5000"));
		// Starts as an empty table, so getStatsModules returns an empty table rather than null
		// until the first refresh completes.
		this.modules = new TabularDataSupport(tabularType);
		
		// connect to a grid
		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		// Connects with no security or override properties; failure propagates out of the
		// constructor before any thread is started.
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
		session = objectGrid.getSession();
		catalog = RegionCatalog.getInstance(catalogServerAddresses);
		
		// refreshes the statistics every interval milliseconds
		Thread thread = new Thread() {
			// Any exception ends only the current pass and is printed. An interrupted or failed
			// sleep (for example, a negative interval makes Thread.sleep throw) sends the loop
			// straight into another refresh with no pause.
			public void run() {
				while(true) {
					try {
						refreshAll();
						Thread.sleep(interval);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		};
		// Daemon status keeps this endless loop from holding the JVM open on shutdown.
		thread.setDaemon(true);
		// Started last, after session and catalog are assigned, because refreshAll uses both.
		thread.start();
	}

	/**
	 * Rebuilds the StatsModules table from the grid. Server names and grid values are paired by
	 * position, and a server with no stored row is left out. For example, servers A, B and C with
	 * rows only for A and C give a two-row table. Any failure rolls back the session and is
	 * printed, so nothing propagates to the refresh thread.
	 */
	private void refreshAll() {
		try {
			// Only servers the catalog reports as active become rows. A server that drops out of
			// this collection disappears from the next table even if the map still holds its row.
			Collection<ServerInfo> sinfos = catalog.getAllActiveServers();
			ArrayList<String> serverNames = new ArrayList<String>();
			for (ServerInfo sinfo : sinfos) {
				serverNames.add(sinfo.getServerName());
			}
			
			// Opens the transaction that the commit below or the rollback in the catch must close
			// before the next pass begins another.
			session.begin();
			final ObjectMap map = session.getMap("perfmonstats");
			// ObjectMap.getAll returns values in the same order as the keys, with null for absent
			// keys; that ordering is what lets index i below match serverNames.get(i).
			List<CompositeData> moduleList = map.getAll(serverNames);
			// Holding the lock while filling the new table makes a concurrent getStatsModules wait
			// and receive the finished table.
			synchronized (lock) {
				TabularDataSupport modulesOld = this.modules;
				// modules already points at the new table here. If a put below throws, for example
				// on a duplicate server name, the partly filled table remains visible and no
				// notification is sent.
				this.modules = new TabularDataSupport(tabularType);
				for (int i = 0; i < serverNames.size(); i++) {
					CompositeData p = moduleList.get(i);
					if (p != null) {
						this.modules.put(p);
					}
				}
				
				// The counter starts at 0, so the first refresh notification carries sequence
				// number 1. Interval changes use a separate counter.
				modulesSequenceNumber++;
				Notification notification = new AttributeChangeNotification(this, // Originator
						modulesSequenceNumber, System.currentTimeMillis(), "StatsModules changed", // Notification message
						"StatsModules", TabularData.class.getName(), modulesOld, this.modules);
				// Sent while still holding the lock, so listeners run on the refresh thread before
				// getStatsModules callers are released.
				this.notificationBroadcaster.sendNotification(notification);
			}
			session.commit();
		} catch (Exception e) {
			try {
				session.rollback();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the table itself, not a copy; later refreshes install a different object, so the
	 * returned reference keeps the data as of this call.
	 */
	public TabularData getStatsModules() {
		TabularDataSupport modules;
		synchronized (lock) {
			modules = this.modules;
		}
		return modules;
	}
	
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Takes effect at the refresh thread's next sleep; a sleep already in progress keeps its old
	 * length. The old and new values go into the notification as boxed integers under the
	 * attribute type "int".
	 */
	public void setInterval(int interval) {
		int intervalOld = this.interval;
		this.interval = interval;
		intervalSequenceNumber++;
		Notification notification = new AttributeChangeNotification(this, // Originator
				intervalSequenceNumber, System.currentTimeMillis(), "Interval changed", // Notification message
				"Interval", "int", intervalOld, interval);
		this.notificationBroadcaster.sendNotification(notification);
	}
	
	// Notification management
	private NotificationBroadcasterSupport notificationBroadcaster = new NotificationBroadcasterSupport();
	private long modulesSequenceNumber = 0;
	private long intervalSequenceNumber = 0;
	
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
			Object handback) throws IllegalArgumentException {
		notificationBroadcaster.addNotificationListener(listener, filter, handback);
	}
	
	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		notificationBroadcaster.removeNotificationListener(listener);
	}
	
	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter,
			Object handback) throws ListenerNotFoundException {
		notificationBroadcaster.removeNotificationListener(listener, filter, handback);
	}
	
	/**
	 * Advertises one notification type, attribute change, which covers both the StatsModules and
	 * Interval notifications this class sends.
	 */
	public MBeanNotificationInfo[] getNotificationInfo() {
		String[] notifTypes = new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE };
		String name = AttributeChangeNotification.class.getName();
		String description = "An attribute of this MBean has changed";
		MBeanNotificationInfo info = new MBeanNotificationInfo(notifTypes, name, description);
		return new MBeanNotificationInfo[] { info };
	}
}
