/*
 * Extension hook that starts one background TickerThread, built from the properties saved by
 * initialize, the first time start or regionChanged runs, and asks it to stop on shutdown.
 * initialize has to come before start because the thread is built from params. Role and region are
 * only recorded.
 */
package com.ibm.agent.soliddb.samples.ticker.extension;

import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

public class TickerExtension implements Extension
{
	private String serverTypeName;
	private Properties params;
	private int serverRole;
	private String regionName;
	private TickerThread thread;

	@Override
	public void initialize(String serverTypeName, Properties params) throws Exception
	{
		this.serverTypeName = serverTypeName;
		this.params = params;
	}

	@Override
	public void start(int serverRole, String regionName) throws Exception
	{
		this.serverRole = serverRole;
		this.regionName = regionName;

		// Once a thread exists, later calls, including those made through regionChanged, only
		// update the fields and keep the running thread.
		if (thread != null)
			return;

		thread = new TickerThread(params);
		thread.start();
	}

	@Override
	public void primaryChanged() throws Exception
	{
		// Nothing to do
	}

	@Override
	public void regionChanged(int serverRole, String regionName) throws Exception
	{
		start(serverRole, regionName);
	}

	@Override
	public void roleChanged(int serverRole) throws Exception
	{
		this.serverRole = serverRole;
	}

	@Override
	public void shutdown() 
	{
		if (thread == null)
			return;
		
		thread.shutdown();
	}
}
