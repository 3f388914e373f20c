/*
 * Runs as a polling loop. It sleeps, reloads each record type whose update interval has passed,
 * hands the loaded rows to sendAgent, and commits the loader. The sleep shrinks by the time spent
 * sending. The loop ends when shutdown sets the stop flag or when any exception escapes an
 * iteration. The class also serves as the factory that sendAgent uses to build LoaderAgent
 * instances.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.SolidDBLoader;
import com.ibm.agent.soliddb.loader.LoadInfo;
import com.ibm.agent.soliddb.loader.Loader;
import com.ibm.websphere.objectgrid.ConnectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoaderThread extends AbstractLoaderThread implements LoaderAgentFactory {
	private static final String COMPONENT = LoaderThread.class.getName();
	
	/**
	 * volatile lets the loop see a stop requested from another thread. The flag is checked only
	 * between iterations, so a sleep or send in progress finishes first.
	 */
	private volatile boolean stop = false;
	
	public LoaderThread(String regionName, Collection<LoadInfo> infos, int replicationConcurrency) throws ConnectException {
		super(regionName, infos, replicationConcurrency);
	}

	public void shutdown() {
		stop = true;
	}
		
	@Override
	public void run() {
		{
			StringBuffer sb = new StringBuffer();
			Collection<LoadInfo> infos = this.loadInfos;
			for (LoadInfo info : infos) {
				sb.append("{");
				sb.append(info);
				sb.append(":");
				sb.append(info.getUpdateInterval());
				sb.append(" msec}");
			}
			Log.info("CET00175I", COMPONENT, "run", new Object[]{sb.toString()});
		}
		
		// The first pass always waits the full inherited checkInterval.
		long waittime = checkInterval;
		SolidDBLoader solidDBLoader = SolidDBLoader.getSolidDBLoader();
		
		while (stop == false) {
			try {
				if (waittime > 0) {
					Thread.sleep(waittime);
				}

				ArrayList<LoadedData> loadedDataSet = loadData();
				
				// With nothing loaded and no grid agent, sending is skipped, but the loader is
				// still committed.
				if (loadedDataSet.size() == 0 && this.gridAgent == null) {
					//no change
					solidDBLoader.commit();
					continue;
				}
				
				long st = System.currentTimeMillis();
				
				sendAgent(this, loadedDataSet);
				
				solidDBLoader.commit();
				
				long ed = System.currentTimeMillis();
				
				// The send time is subtracted from the wait. With checkInterval 1000 and a send of
				// 300 ms the next wait is 700, and a send of 1200 ms clamps it to 0.
				waittime = checkInterval - (ed - st);
				
				if (waittime < 0) {
					waittime = 0;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.error("CET00030E", COMPONENT, "run");
				// Any failure ends the thread rather than retrying.
				break;
			}
		}
		
		Log.info("CET00176I", COMPONENT, "run");
	}
	
	private ArrayList<LoadedData> loadData() {
		Collection<LoadInfo> infos = this.loadInfos;

		ArrayList<LoadedData> loadedDataSet = new ArrayList<LoadedData>();
		SolidDBLoader solidDBLoader = SolidDBLoader.getSolidDBLoader();
		
		for (LoadInfo info : infos) {
			long lastUpdate = info.getLastUpdateTime();
			long interval = info.getUpdateInterval();
			// A record type is due once lastUpdate plus interval is at or before the current time.
			if (lastUpdate + interval <= System.currentTimeMillis()) {
				try {
					String recordType = info.getRecordType();
					Collection<Loader> loaders = solidDBLoader.loadDB(recordType);
					LoadedData loadedData = new LoadedData(recordType);
					int n = 0;
					for (Loader loader : loaders) {
						n += loadedData.addResults(loader);
					}					
					
					// Only types that produced rows are returned. A type whose load fails is
					// logged and skipped without affecting the others.
					if (n > 0) {
						loadedDataSet.add(loadedData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error("CET00100E", COMPONENT, "loadData");
				}
			}
		}
		
		return loadedDataSet;
	}
	
	@Override
	public LoaderAgent createAgent(String regionName, List<LoadedData> loadedDataSet, Object[] keys, long regionVersion) {
		LoaderAgent agent = new LoaderAgent(regionName, loadedDataSet, keys, regionVersion); 
		return agent;
	}
}
