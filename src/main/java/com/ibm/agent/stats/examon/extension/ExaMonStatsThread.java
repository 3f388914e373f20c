/*
 * Runs on each server as a background loop that, every updateInterval milliseconds, packs local
 * agent statistics into one CompositeData shaped by the open types in ExaMonStats and writes it to
 * the shared examonstats map under this server's name, where ExaMonStats reads it back. Each cycle
 * records the server name, a timestamp, the agent count, a table of entity capacities and a table
 * of message-handler call counts derived from per-partition counters. The caller starts the thread
 * and ends it with shutdown, which also clears the ExaMon status that run sets on the container.
 */
package com.ibm.agent.stats.examon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.entity.AgentMetaData;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.impl.Partition;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.stats.examon.impl.ExaMonStats;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

public class ExaMonStatsThread extends Thread {

	private static final String COMPONENT = ExaMonStatsThread.class.getName();
	/**
	 * Handlers whose class name or agent type contains this text are left out of the message
	 * table.
	 */
	private static final String INGORE_KEYWORD = "com.ibm.agent";
	
	private final String server;
	private final Session session;
	private final int interval;
	/**
	 * Whole seconds for the per-second rates: 5000 ms gives 5, and values under 1000 give 0, whose
	 * division throws an exception that getMessageInformation catches, leaving its table without
	 * rows.
	 */
	private final int intervalBySec;

	/**
	 * Written by shutdown from another thread and checked once per cycle, so the loop ends only
	 * after the current sleep.
	 */
	private volatile boolean stop = false;

	/**
	 * Accumulates the call count and peak for one handler name across all partitions.
	 */
	private class MessageCount {
		private String keyname = null;
		private long count = 0;
		private long peak = 0;
		
		public MessageCount() {}
		
		public void addCount(long value) {
			count += value;
		}
		
		public void addPeak(long value) {
			peak += value;
		}
		
		public void setKeyname(String value) {
			keyname = value;
		}
		public void setCount(long value) {
			count = value;
		}
		
		public void setPeak(long value) {
			peak = value;
		}
		
		public String getKeyname() {
			return keyname;
		}
		
		public long getCount() {
			return count;
		}
		
		public long getPeak() {
			return peak;
		}
		
	}
	
	/**
	 * Opens its own ObjectGrid session on the ServerInfo grid through the region's catalog server;
	 * only run uses it, on this thread.
	 */
	public ExaMonStatsThread(Properties params) throws Exception {
		
		String catalogServerAddresses = RegionCatalog.getInstance().getCatalogServer();
		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
		session = objectGrid.getSession();
		
		this.server = RegionCatalog.getServerName();
		// A missing updateInterval means 5000 ms; a non-numeric value makes the constructor throw.
		this.interval = Integer.parseInt(params.getProperty("updateInterval","5000"));
		this.intervalBySec = this.interval / 1000;
	}

	public void shutdown()
	{
		AgentContainer ac = (AgentContainer) AgentManager.getAgentManager();
		ac.setExaMonStatus(false);
		this.stop = true;
	}
	
	@Override
	public void run()
	{
		AgentContainer ac = (AgentContainer) AgentManager.getAgentManager();
		// Reused every cycle; all five keys are overwritten before the composite is built, so no
		// value carries over.
		HashMap <String, Object> countersMap = new HashMap<String, Object> ();
		
		ac.setExaMonStatus(true);
		while(!stop)
		{
			try {
				
				try {
					Calendar cal = Calendar.getInstance();
					countersMap.put(ExaMonStats.itemNames[0], server);
					countersMap.put(ExaMonStats.itemNames[1], String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
					int number = ac.getNumberOfAgents();
					countersMap.put(ExaMonStats.itemNames[2], number);
					TabularDataSupport entityTable = this.getEntityInformation(ac);
					countersMap.put(ExaMonStats.itemNames[3], entityTable);
					TabularDataSupport messageTable = this.getMessageInformation(ac);
					countersMap.put(ExaMonStats.itemNames[4], messageTable);
					// CompositeDataSupport checks that the keys equal itemNames and each value
					// matches itemTypes; a mismatch throws, and the cycle publishes nothing.
					CompositeData module = new CompositeDataSupport(ExaMonStats.compositeType, countersMap);

					// --------------------------------------------------
					// Update counters in ObjectGrid
					// --------------------------------------------------
					session.begin();
					ObjectMap map = session.getMap("examonstats");
					// Takes an update lock on this server's entry inside the transaction before
					// overwriting it.
					map.getForUpdate(server);
					map.put(server, module);
					session.commit();			
					
					Log.debug("CET99999X", COMPONENT, "run", new Object[]{"updated"});
					Log.flush();

				} catch (Exception e) {
					e.printStackTrace();
					// Roll back only an open transaction, so a failure before begin does not cause
					// a second error.
					try {
						if (session.isTransactionActive()) {
							session.rollback();
						}
					} catch (Exception re) {
						re.printStackTrace();
					}
				}
				
				// Sleeps even after a failed cycle; the outer catch also swallows
				// InterruptedException, so an interrupt does not end the loop.
				Thread.sleep(interval);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * One row per entity type: its type name, the total max count from its metadata, and the sum
	 * of every partition's max count for it. The reused map gets all three keys rewritten per row;
	 * a failing row, such as one with a duplicate Name, is printed and skipped.
	 */
	private TabularDataSupport getEntityInformation(AgentContainer ac){
		HashMap <String, Object> map = new HashMap<String, Object>();
		Collection <EntityMetaData> mdCol = EntityMetaDataCatalog.getInstance().getAllMetaData();
		TabularDataSupport infoTable = new TabularDataSupport(ExaMonStats.entityInfoTabType);
		
		for (EntityMetaData m : mdCol) {
			int total = 0;
			try {
				map.put(ExaMonStats.entityInfoItemNames[0], m.getType());
				map.put(ExaMonStats.entityInfoItemNames[1], m.getTotalMaxCount());
				for (Partition p : ac.getAllPartition())
				{
					total += p.getMaxCount(m);
				}
				
				map.put(ExaMonStats.entityInfoItemNames[2], total);
								
				CompositeData info
					= new CompositeDataSupport(ExaMonStats.entityInfoType, map);
				infoTable.put(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return infoTable;
	}

	/**
	 * One row per handler class@agent type, with counts since the previous call summed over
	 * partitions. For each partition and handler it takes the delta from the stored baseline,
	 * stores the current count as the new baseline, and raises the stored peak when the delta
	 * exceeds it; the row's peak is the sum of those per-partition peaks, not the peak of the
	 * summed counts.
	 */
	private TabularDataSupport getMessageInformation(AgentContainer ac){
		HashMap <String, Object> map = new HashMap<String, Object>();
		TabularDataSupport infoTable = new TabularDataSupport(ExaMonStats.messageInfoTabType);
		Collection <AgentMetaData> col = EntityMetaDataCatalog.getInstance().getAllAgentMetaData();
		HashMap <String, MessageCount> counts = new HashMap<String, MessageCount>();
		MessageCount total = null;
		
		for (Partition p : ac.getAllPartition())
		{
			for (AgentMetaData m : col)
			{
				String type = m.getType();
				MessageHandler[] handlers = p.getHandlers(type);
				for (MessageHandler mh: handlers)
				{
					String name = String.format("%s@%s", mh.getClass().getName(), type);
					if ( ! name.contains(INGORE_KEYWORD))
					{
						// Count since the previous update, including counter wrap-arounds
						int reset = p.getResetCount(mh);
						long current = mh.getCallCount();
						long previous = p.getPrevCount(mh);

						// The baseline moves to now, so a second call within one cycle would see
						// only the calls made in between.
						p.setPrevCount(mh, current);
						// With M = MAX_COUNT: previous M - 10, one reset and current 5 give M + 5
						// - (M - 10) = 15.
						long newCount = MessageHandler.MAX_COUNT * reset + current - previous;

						long newPeak = p.getPeakCount(mh);

						if (newCount > newPeak)
						{
							p.setPeakCount(mh, newCount);
							newPeak = newCount;
						}
						
						// Partitions that share a handler name add into one accumulator and
						// therefore one row.
						total = counts.get(name);
						if (total == null)
						{
							total = new MessageCount();
							total.setKeyname(name);
						}
						
						total.addCount(newCount);
						total.addPeak(newPeak);
						counts.put(name, total);
					}
				}
			}
		}

		try {
			for (MessageCount mc : counts.values())
			{
				String keyname = mc.getKeyname();
				long totalCount = mc.getCount();
				long totalPeak = mc.getPeak();
				
				map.put(ExaMonStats.messageInfoItemNames[0], keyname);
				// Integer division, so 23 calls over a 5 s interval report 4 per second.
				map.put(ExaMonStats.messageInfoItemNames[1], totalCount / intervalBySec);
				map.put(ExaMonStats.messageInfoItemNames[2], totalPeak / intervalBySec);
				map.put(ExaMonStats.messageInfoItemNames[3], totalCount);
				map.put(ExaMonStats.messageInfoItemNames[4], totalPeak);
				// intervalBySec is an int, matching this item's INTEGER type.
				map.put(ExaMonStats.messageInfoItemNames[5], intervalBySec);

				CompositeData info
					= new CompositeDataSupport(ExaMonStats.messageInfoType, map);
				infoTable.put(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return infoTable;
	}

}
