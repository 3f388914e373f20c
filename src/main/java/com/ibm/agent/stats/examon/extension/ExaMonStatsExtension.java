/*
 * Plugs the per-server statistics publisher into the extension lifecycle: initialize keeps the
 * parameters, start launches a single ExaMonStatsThread with them, and shutdown asks that thread
 * to stop. initialize must run before start, because the thread is built from the stored
 * parameters.
 */
package com.ibm.agent.stats.examon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

public class ExaMonStatsExtension implements Extension {

	private static final String COMPONENT = ExaMonStatsExtension.class.getName();

	private String serverTypeName;
	private Properties params;
	private int serverRole;
	private String regionName;
	private ExaMonStatsThread thread;
	
	@Override
	public void initialize(String serverTypeName, Properties params)
			throws Exception {
		this.serverTypeName = serverTypeName;
		this.params = params;
	}
	
	@Override
	public void start(int serverRole, String regionName) throws Exception {

		Log.info("CET00223I", COMPONENT, "start");
		
		this.serverRole = serverRole;
		this.regionName = regionName;
		
		// Only the first start creates a thread; a later call, including one from regionChanged,
		// just records the new role and region.
		if (this.thread != null)
			return;
		

		thread = new ExaMonStatsThread(params);
		thread.start();
	}

	@Override
	public void primaryChanged() throws Exception {
	}

	@Override
	public void regionChanged(int serverRole, String regionName)
			throws Exception {
		start(serverRole, regionName);
	}

	@Override
	public void roleChanged(int serverRole) throws Exception {
		this.serverRole = serverRole;
	}
		

	@Override
	public void shutdown() {
		// start never ran, so there is no thread to stop.
		if (thread == null)
			return;

		thread.shutdown();
		
	}
}
