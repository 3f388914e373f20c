/*
 * Sends one share of the region's partition keys, together with the loaded data, to the grid as a
 * LoaderAgent map call, and retries up to a fixed limit until an agent returns RC_OK. Whatever the
 * outcome, it reports to the shared LoaderCounter, passing the successful agent or null, so the
 * thread waiting on the counter can continue.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.tool.solid.util.workmanager.Work;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class LoaderWork implements Work {
	private static final String COMPONENT = LoaderWork.class.getName();
	
	private static final int MAX_RETRY = 10;
	
	private final LoaderAgentFactory factory;
	private final String regionName;
	private final ArrayList<LoadedData> loadedDataSet;
	private final AgentManager agentManager;
	private final LoaderCounter counter;
	private final GridAgent gridAgent;
	
	private Object[] partitionKeys;
	
	LoaderWork(LoaderAgentFactory factory, 
			String regionName, 
			ArrayList<LoadedData> loadedDataSet,
			AgentManager agentManager,
			LinkedList<Object> keys,
			LoaderCounter counter,
			int divide,
			int divideKey,
			GridAgent gridAgent) {
		this.factory = factory;
		this.regionName = regionName;
		this.loadedDataSet = loadedDataSet;
		this.agentManager = agentManager;
		this.gridAgent = gridAgent;
		
		// Takes every key whose index i satisfies i % divide == divideKey. For 7 keys, divide 3
		// and divideKey 1, the share is the keys at indices 1 and 4.
		ArrayList<Object> list = new ArrayList<Object>(keys.size());
		for (int i=0; i<keys.size(); i++) {
			if (i % divide == divideKey) {
				list.add(keys.get(i));
			}
		}

		partitionKeys = list.toArray();
		
		this.counter = counter;
	}

	@Override
	public void run() {
		LoaderAgent loaderAgent = null;
		
		try {
			int retry = 0;
			long st = System.currentTimeMillis();
			
			while (true) {
				if (partitionKeys.length > 0) {
					LoaderAgent agent = this.factory.createAgent(
							this.regionName, 
							this.loadedDataSet, 
							this.partitionKeys,
							RegionManager.getInstance().getVersion());
					
					agent.setGridAgent(this.gridAgent);
					
					{
						// Only the first partition key is passed as the map-call key, while the
						// agent itself carries the whole key array.
						ArrayList<Object> list = new ArrayList<Object>();
						list.add(partitionKeys[0]);
						
						if (Log.debugEnabled()) {
							Log.debug("CET00144D", COMPONENT, "run", list);
						}
						
						Map<String, ?> result = this.agentManager.callMapAgent(agent, list);
						
						if (Log.debugEnabled()) {
							Log.debug("CET00145D", COMPONENT, "run", list);
						}
						
						// Only the first entry of the result map is examined.
						Set<String> keys = result.keySet();
						Iterator<String> it = keys.iterator();
						
						String key = it.next();
						Object value = result.get(key);
						// Success requires a non-null returned agent with RC_OK, and that returned
						// agent is what gets reported to the counter.
						if (value != null && ((LoaderAgent)(value)).getRC() == LoaderAgent.RC_OK) {
							loaderAgent = (LoaderAgent)(value);
							break;
						} else {
							Log.warning("CET00060W", COMPONENT, "run", new Object[]{agent.getRegionName(), key});
						}
					}
				} else {
					Log.warning("CET00049W", COMPONENT, "run", new Object[]{this.regionName});
				}
				
				// Refresh the region state and partition keys before retrying.
				RegionManager.getInstance().reset();
				// A retry uses the freshly fetched key array in place of the share chosen in the
				// constructor.
				partitionKeys = AbstractLoaderThread.getOGPartitionKeys(new ArrayList<>(), regionName).toArray();
				retry++;
				// At most MAX_RETRY attempts are made in total. After the tenth failure the error
				// is logged and loaderAgent stays null.
				if (retry < MAX_RETRY) {
					continue;
				}
				Log.error("CET00032E", COMPONENT, "run", MAX_RETRY);
				break;
			}
		
			long ed = System.currentTimeMillis();
			long elaps = (ed - st);
			
			{
				int length = getNumberOfData();

				StringBuffer sb = new StringBuffer("[");
				for (int i=0; i<partitionKeys.length; i++) {
					sb.append(partitionKeys[i]);
					if (i < partitionKeys.length-1) {
						sb.append(",");
					}
				}
				sb.append("]");
				
				Log.debug("CET00146D", COMPONENT, "run", length, elaps, st, ed, sb);
			}
		} catch (Exception e) {
			Log.error("CET00031E", COMPONENT, "run", partitionKeys);
			e.printStackTrace();
		} finally {
			// done runs exactly once per work unit, even after failure, so the waiting count can
			// still reach its total.
			try {
				counter.done(1, loaderAgent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private int getNumberOfData() {
		int len = 0;
		for (LoadedData data : loadedDataSet) {
			len += data.getNumberOfData();
		}
		return len;
	}
}
