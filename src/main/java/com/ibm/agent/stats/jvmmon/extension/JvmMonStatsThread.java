/*
 * Runs a background thread that periodically samples heap, thread and memory-pool statistics from
 * the IBM JVM management beans. Each sample is packed into JMX open-type CompositeData, using item
 * names and types held in JvmMonStats, and written into three ObjectGrid maps keyed by this
 * server's name. The constructor connects to the catalog server, opens one session on the
 * "ServerInfo" grid and caches the beans. run() then loops until shutdown() sets the volatile stop
 * flag, building and committing each snapshot in its own transaction before sleeping for the
 * configured interval.
 */
package com.ibm.agent.stats.jvmmon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.stats.jvmmon.impl.JvmMonStats;
import com.ibm.lang.management.ManagementUtils;
import com.ibm.lang.management.MemoryMXBean;
import com.ibm.lang.management.ThreadMXBeanImpl;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

public class JvmMonStatsThread extends Thread {

	private static final String COMPONENT = JvmMonStatsThread.class.getName();
	/**
	 * Key under which every snapshot is stored, so each cycle replaces this server's previous
	 * entry in each map instead of adding a new one.
	 */
	private final String server;
	/**
	 * One session reused by every transaction in run(); only the run loop uses it, so its
	 * begin/commit pairs never overlap.
	 */
	private final Session session;
	/**
	 * Milliseconds slept between cycles, taken from the "interval" property and defaulting to
	 * 5000.
	 */
	private final int interval;
	/**
	 * Volatile so that a shutdown() call made on another thread is seen by the loop in run()
	 * without further synchronisation.
	 */
	private volatile boolean stop = false;
	
	private MemoryMXBean memorybean;
	private List<MemoryPoolMXBean> listMemPool;
	private ThreadMXBeanImpl threadbean;
	
	/**
	 * Fails with an exception if the catalog connection or grid lookup fails, or with
	 * NumberFormatException if "interval" is not a plain integer; nothing is sampled until start()
	 * runs the thread.
	 */
	public JvmMonStatsThread(Properties params) throws Exception {
		String catalogServerAddresses = RegionCatalog.getInstance().getCatalogServer();
		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		// Connects using the catalog address alone, passing null for the other two arguments.
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
		this.session = objectGrid.getSession();
		this.server = RegionCatalog.getServerName();
		this.interval = Integer.parseInt(params.getProperty("interval", "5000"));
		this.memorybean = ManagementUtils.getMemoryBean();
		this.listMemPool = ManagementUtils.getMemoryPoolMXBeans();
		this.threadbean = ManagementUtils.getThreadBean();
	}

	/**
	 * Only raises the flag and does not interrupt, so the loop ends after finishing its current
	 * cycle and sleep, up to one interval plus the sampling time later.
	 */
	public void shutdown() {
		this.stop = true;
	}

	@Override
	public void run() {
		while (!this.stop) {
			try {
				// A failure in any of the three writes rolls back the open transaction and skips
				// the remaining writes of that cycle; snapshots already committed earlier in the
				// cycle stay in their maps.
				try {
					CompositeData module = getMemoryModule();
					session.begin();
					ObjectMap map = session.getMap("jvmmemorystats");
					// Reads the entry for update first so the key is held within this transaction
					// before put replaces its value.
					map.getForUpdate(this.server);
					map.put(server, module);
					session.commit();
					
					CompositeData thModule = getThreadModule();
					session.begin();
					ObjectMap thMap = session.getMap("jvmthreadstats");
					thMap.getForUpdate(this.server);
					thMap.put(server, thModule);
					session.commit();
					
					CompositeData mpModule = getMemoryPoolModule();
					session.begin();
					ObjectMap poolOMap = session.getMap("jvmmemorypoolstats");
					poolOMap.getForUpdate(this.server);
					poolOMap.put(server, mpModule);
					session.commit();
					
					Log.debug("CET99999X", COMPONENT, "run", new Object[] { "updated" });
					Log.flush();
				} catch (Exception e) {
					// Rollback has its own catch because it may also throw, for example when the
					// failure came after a commit and no transaction is open; the original
					// exception is still printed afterwards.
					try {
						session.rollback();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				// Sleeping outside the inner try makes a failed cycle still wait a full interval
				// before retrying; the outer catch also swallows InterruptedException, so only the
				// stop flag ends the loop.
				Thread.sleep(this.interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null after printing the stack trace if any bean call or composite construction
	 * fails; the caller still puts that result.
	 */
	private CompositeData getMemoryModule(){
		CompositeData module = null;
		try {	
			Calendar cal = Calendar.getInstance();
			Map<String, Object> attrMap = new HashMap<String, Object>();
			Map<String, Object> usageMap = new HashMap<String, Object>();
			
			attrMap.put(JvmMonStats.memoryItemNames[0], this.server);
			// Timestamp text is year/month/day hour:minute:second with zero-padded fields, taken
			// from the local time of this call.
			attrMap.put(JvmMonStats.memoryItemNames[1], String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
			MemoryUsage usage = memorybean.getHeapMemoryUsage();
			usageMap.put(JvmMonStats.usageItemNames[0], usage.getCommitted());
			usageMap.put(JvmMonStats.usageItemNames[1], usage.getInit());
			usageMap.put(JvmMonStats.usageItemNames[2], usage.getMax());
			usageMap.put(JvmMonStats.usageItemNames[3], usage.getUsed());
			// CompositeDataSupport checks the map against usageCompositeType, so a missing or
			// wrongly typed item throws OpenDataException and makes the method return null.
			CompositeData usagedata = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
			attrMap.put(JvmMonStats.memoryItemNames[2], usagedata);
			
			usage = memorybean.getNonHeapMemoryUsage();
			// The same usage map is cleared and refilled for the non-heap figures after the heap
			// composite has been built from it.
			usageMap.clear();
			usageMap.put(JvmMonStats.usageItemNames[0], usage.getCommitted());
			usageMap.put(JvmMonStats.usageItemNames[1], usage.getInit());
			usageMap.put(JvmMonStats.usageItemNames[2], usage.getMax());
			usageMap.put(JvmMonStats.usageItemNames[3], usage.getUsed());
			usagedata = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
			
			attrMap.put(JvmMonStats.memoryItemNames[3], usagedata);
			// The remaining items come from IBM-specific MemoryMXBean methods that the standard
			// java.lang.management interface does not have.
			attrMap.put(JvmMonStats.memoryItemNames[4], memorybean.getObjectPendingFinalizationCount());
			attrMap.put(JvmMonStats.memoryItemNames[5], memorybean.getGCMode());
			attrMap.put(JvmMonStats.memoryItemNames[6], memorybean.getMaxHeapSize());
			attrMap.put(JvmMonStats.memoryItemNames[7], memorybean.getMaxHeapSizeLimit());
			attrMap.put(JvmMonStats.memoryItemNames[8], memorybean.getMinHeapSize());
			attrMap.put(JvmMonStats.memoryItemNames[9], memorybean.isSetMaxHeapSizeSupported());
			attrMap.put(JvmMonStats.memoryItemNames[10], memorybean.getSharedClassCacheFreeSpace());
			attrMap.put(JvmMonStats.memoryItemNames[11], memorybean.getSharedClassCacheSize());
			attrMap.put(JvmMonStats.memoryItemNames[12], memorybean.isVerbose());
			module = new CompositeDataSupport(JvmMonStats.memoryCompositeType, attrMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return module;
	}
	
	/**
	 * Builds the thread snapshot; like the other builders it returns null after printing the stack
	 * trace on any exception.
	 */
	private CompositeData getThreadModule(){
		CompositeData module = null;
		try {
			Calendar cal = Calendar.getInstance();
			Map<String, Object> attrMap = new HashMap<String, Object>();
			long[] threadIds =  threadbean.getAllThreadIds();
			StringBuffer sb = new StringBuffer();
			int count = 0;
			// Joins the ids with ", ", so ids 1, 5 and 9 give "1, 5, 9" and an empty array gives
			// an empty string; count exists only to skip the separator before the first id.
			for (long id : threadIds) {
				if (count != 0){
					sb.append(", ");
				}
				sb.append(id);
				count++;
			}
			
			attrMap.put(JvmMonStats.threadItemNames[0], this.server);
			attrMap.put(JvmMonStats.threadItemNames[1], String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
			attrMap.put(JvmMonStats.threadItemNames[2], sb.toString());
			// Current-thread CPU and user times describe this monitoring thread itself, not the
			// JVM as a whole.
			attrMap.put(JvmMonStats.threadItemNames[3], threadbean.getCurrentThreadCpuTime());
			attrMap.put(JvmMonStats.threadItemNames[4], threadbean.isCurrentThreadCpuTimeSupported());
			attrMap.put(JvmMonStats.threadItemNames[5], threadbean.getCurrentThreadUserTime());
			attrMap.put(JvmMonStats.threadItemNames[6], threadbean.getDaemonThreadCount());
			attrMap.put(JvmMonStats.threadItemNames[7], threadbean.isObjectMonitorUsageSupported());
			attrMap.put(JvmMonStats.threadItemNames[8], threadbean.getPeakThreadCount());
			attrMap.put(JvmMonStats.threadItemNames[9], threadbean.isSynchronizerUsageSupported());
			attrMap.put(JvmMonStats.threadItemNames[10], threadbean.isThreadContentionMonitoringEnabled());
			attrMap.put(JvmMonStats.threadItemNames[11], threadbean.isThreadContentionMonitoringSupported());
			attrMap.put(JvmMonStats.threadItemNames[12], threadbean.getThreadCount());
			attrMap.put(JvmMonStats.threadItemNames[13], threadbean.isThreadCpuTimeEnabled());
			attrMap.put(JvmMonStats.threadItemNames[14], threadbean.isThreadCpuTimeSupported());
			attrMap.put(JvmMonStats.threadItemNames[15], threadbean.getTotalStartedThreadCount());
			module = new CompositeDataSupport(JvmMonStats.threadCompositeType, attrMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return module;
	}
	
	/**
	 * Builds one table row per memory pool bean cached by the constructor, so pools created later
	 * are not seen; the whole table sits under one composite.
	 */
	private CompositeData getMemoryPoolModule(){
		CompositeData module = null;
		try {
			Calendar cal = Calendar.getInstance();
			Map<String, Object> attrMap = new HashMap<String, Object>();
			Map<String, Object> usageMap = new HashMap<String, Object>();
			Map<String, Object> mpoolMap = new HashMap<String, Object>();
			attrMap.put(JvmMonStats.memoryPoolItemNames[0], this.server);
			attrMap.put(JvmMonStats.memoryPoolItemNames[1], String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
			Iterator<MemoryPoolMXBean> it = listMemPool.iterator();

			// Rows are indexed by the index names of memPoolTabType; a row whose index values
			// repeat an earlier row makes put throw, and the method then returns null.
			TabularDataSupport mPoolTable = new TabularDataSupport(JvmMonStats.memPoolTabType);
			CompositeData mPoolItems;
			CompositeData usagedata;

			// Held as a long so that it boxes to Long, the same Java type that the valid branch
			// puts into these slots.
			long zero = 0;
			while (it.hasNext()) {
				MemoryPoolMXBean poolbean = it.next();
				// Cleared for each pool; every branch below fills all sixteen items, which the
				// composite type requires.
				mpoolMap.clear();
				mpoolMap.put(JvmMonStats.memPoolItemNames[0], poolbean.getName());
				CompositeData usageItems;
				if (poolbean.isValid()){
					
					// Collection usage is read only when the pool supports a collection usage
					// threshold; otherwise the usage is all zeros and the threshold fields are
					// zero or false.
					if (poolbean.isCollectionUsageThresholdSupported()){
						MemoryUsage poolUsage = poolbean.getCollectionUsage();
						usageMap.clear();
						usageMap.put(JvmMonStats.usageItemNames[0], poolUsage.getCommitted());
						usageMap.put(JvmMonStats.usageItemNames[1], poolUsage.getInit());
						usageMap.put(JvmMonStats.usageItemNames[2], poolUsage.getMax());
						usageMap.put(JvmMonStats.usageItemNames[3], poolUsage.getUsed());
						usageItems = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
						mpoolMap.put(JvmMonStats.memPoolItemNames[1], usageItems);

						mpoolMap.put(JvmMonStats.memPoolItemNames[2], poolbean.getCollectionUsageThreshold());
						mpoolMap.put(JvmMonStats.memPoolItemNames[3], poolbean.getCollectionUsageThresholdCount());
						mpoolMap.put(JvmMonStats.memPoolItemNames[4], poolbean.isCollectionUsageThresholdExceeded());
						// Item 5 records whether collection-threshold data is real (true) or
						// zero-filled (false).
						mpoolMap.put(JvmMonStats.memPoolItemNames[5], true);
					}else{
						usageMap.clear();
						usageMap.put(JvmMonStats.usageItemNames[0], zero);
						usageMap.put(JvmMonStats.usageItemNames[1], zero);
						usageMap.put(JvmMonStats.usageItemNames[2], zero);
						usageMap.put(JvmMonStats.usageItemNames[3], zero);
						usageItems = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
						mpoolMap.put(JvmMonStats.memPoolItemNames[1], usageItems);

						mpoolMap.put(JvmMonStats.memPoolItemNames[2], zero);
						mpoolMap.put(JvmMonStats.memPoolItemNames[3], zero);
						mpoolMap.put(JvmMonStats.memPoolItemNames[4], false);
						mpoolMap.put(JvmMonStats.memPoolItemNames[5], false);
					}
					
					// Items 6 to 9 follow the same pattern for the plain usage threshold, with
					// item 9 recording support.
					if (poolbean.isUsageThresholdSupported()){
						mpoolMap.put(JvmMonStats.memPoolItemNames[6], poolbean.getUsageThreshold());
						mpoolMap.put(JvmMonStats.memPoolItemNames[7], poolbean.getUsageThresholdCount());
						mpoolMap.put(JvmMonStats.memPoolItemNames[8], poolbean.isUsageThresholdExceeded());
						mpoolMap.put(JvmMonStats.memPoolItemNames[9], true);
					}else{
						mpoolMap.put(JvmMonStats.memPoolItemNames[6], zero);
						mpoolMap.put(JvmMonStats.memPoolItemNames[7], zero);
						mpoolMap.put(JvmMonStats.memPoolItemNames[8], false);
						mpoolMap.put(JvmMonStats.memPoolItemNames[9], false);
					}
					
					MemoryUsage poolUsage = poolbean.getPeakUsage();
					usageMap.clear();
					usageMap.put(JvmMonStats.usageItemNames[0], poolUsage.getCommitted());
					usageMap.put(JvmMonStats.usageItemNames[1], poolUsage.getInit());
					usageMap.put(JvmMonStats.usageItemNames[2], poolUsage.getMax());
					usageMap.put(JvmMonStats.usageItemNames[3], poolUsage.getUsed());
					usagedata = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
					mpoolMap.put(JvmMonStats.memPoolItemNames[10], usagedata);
					
					poolUsage = poolbean.getUsage();
					usageMap.clear();
					usageMap.put(JvmMonStats.usageItemNames[0], poolUsage.getCommitted());
					usageMap.put(JvmMonStats.usageItemNames[1], poolUsage.getInit());
					usageMap.put(JvmMonStats.usageItemNames[2], poolUsage.getMax());
					usageMap.put(JvmMonStats.usageItemNames[3], poolUsage.getUsed());
					usagedata = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
					mpoolMap.put(JvmMonStats.memPoolItemNames[11], usagedata);
					
					// Item 12 is always a zero-filled usage composite for a valid pool.
					usageMap.clear();
					usageMap.put(JvmMonStats.usageItemNames[0], zero);
					usageMap.put(JvmMonStats.usageItemNames[1], zero);
					usageMap.put(JvmMonStats.usageItemNames[2], zero);
					usageMap.put(JvmMonStats.usageItemNames[3], zero);
					usagedata = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
					mpoolMap.put(JvmMonStats.memPoolItemNames[12], usagedata);
					
					mpoolMap.put(JvmMonStats.memPoolItemNames[13], poolbean.getMemoryManagerNames());
					
					String memoryType;
					// Any type other than HEAP is reported as "NON HEAP".
					if (poolbean.getType() == MemoryType.HEAP){
						memoryType = "HEAP";
					} else{
						memoryType = "NON HEAP";
					}
					mpoolMap.put(JvmMonStats.memPoolItemNames[14], memoryType);
					// Item 15 is true only for a pool that was valid when sampled.
					mpoolMap.put(JvmMonStats.memPoolItemNames[15], true);
				}else{
					usageMap.clear();
					usageMap.put(JvmMonStats.usageItemNames[0], zero);
					usageMap.put(JvmMonStats.usageItemNames[1], zero);
					usageMap.put(JvmMonStats.usageItemNames[2], zero);
					usageMap.put(JvmMonStats.usageItemNames[3], zero);
					usageItems = new CompositeDataSupport(JvmMonStats.usageCompositeType, usageMap);
					
					mpoolMap.put(JvmMonStats.memPoolItemNames[1], usageItems);
					mpoolMap.put(JvmMonStats.memPoolItemNames[2], zero);
					mpoolMap.put(JvmMonStats.memPoolItemNames[3], zero);
					mpoolMap.put(JvmMonStats.memPoolItemNames[4], false);
					mpoolMap.put(JvmMonStats.memPoolItemNames[5], false);
					mpoolMap.put(JvmMonStats.memPoolItemNames[6], zero);
					mpoolMap.put(JvmMonStats.memPoolItemNames[7], zero);
					mpoolMap.put(JvmMonStats.memPoolItemNames[8], false);
					mpoolMap.put(JvmMonStats.memPoolItemNames[9], false);
					mpoolMap.put(JvmMonStats.memPoolItemNames[10], usageItems);
					mpoolMap.put(JvmMonStats.memPoolItemNames[11], usageItems);
					mpoolMap.put(JvmMonStats.memPoolItemNames[12], usageItems);
					mpoolMap.put(JvmMonStats.memPoolItemNames[13], new String[0]);
					mpoolMap.put(JvmMonStats.memPoolItemNames[14], "");
					mpoolMap.put(JvmMonStats.memPoolItemNames[15], false);
				}
				// Any mismatch between mpoolMap and memPoolCompoType throws here and abandons the
				// whole table.
				mPoolItems = new CompositeDataSupport(JvmMonStats.memPoolCompoType, mpoolMap);
				mPoolTable.put(mPoolItems);
			}
			// The finished table, with one row per cached pool, becomes the third item of the
			// memory pool composite.
			attrMap.put(JvmMonStats.memoryPoolItemNames[2], mPoolTable);
			module = new CompositeDataSupport(JvmMonStats.memoryPoolCompositeType, attrMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return module;
	}
}
