/*
 * Runs a background statistics poller as a server extension. initialize accepts only one server
 * type and keeps the parameters; start then builds a single PerfMonStatsThread from them and
 * launches it, so initialize must come first. regionChanged goes back through start, and shutdown
 * asks the running thread to stop.
 */
package com.ibm.agent.stats.perfmon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

public class PerfMonStatsExtension implements Extension {
	private static final String COMPONENT = PerfMonStatsExtension.class.getName();
	private String serverTypeName;
	private Properties params;
	private int serverRole;
	private String regionName;
	private PerfMonStatsThread thread;
	
	@Override
	public void initialize(String serverTypeName, Properties params) throws Exception {
		// Any other server type is logged and rejected before any state is stored.
		if (!"<solidDB>".equals(serverTypeName)) {
    		String msg = "CETA Error: PerfMonStatsExtension can be configured only for solidDB Server";
    		Log.error("CET99999X", COMPONENT, "start", new Object[] { msg });
    		throw new Exception(msg);
		}
		this.serverTypeName = serverTypeName;
		this.params = params;
	}
	
	@Override
	public void start(int serverRole, String regionName) throws Exception {
		Log.info("CET00223I", COMPONENT, "start");
		this.serverRole = serverRole;
		this.regionName = regionName;
		// start is also reached through regionChanged, so this guard keeps one poller per
		// extension, and later calls only record the new role and region.
		if (thread != null) {
			return;
		}
		thread = new PerfMonStatsThread(params);
		thread.start();
	}

	@Override
	public void primaryChanged() throws Exception {
		return;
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
		if (thread == null) {
			return;
		}
		// This only sets the thread's stop flag; the thread exits after its current sleep and then
		// closes its own connection.
		thread.shutdown();
	}
}
