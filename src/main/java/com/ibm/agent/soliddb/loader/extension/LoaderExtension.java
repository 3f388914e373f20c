/*
 * Picks one of two extension implementations, depending on whether this process is a solidDB
 * server, and forwards each lifecycle call to it.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

/**
 * Loader extension
 */
public class LoaderExtension implements Extension {
	private Extension extension = null;
	
	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#initialize(java.lang.String, java.util.Properties)
	 */
	@Override
	public void initialize(String serverTypeName, Properties params) {
		// Repeated initialize calls keep the first delegate and do not initialize it again.
		if (this.extension != null) {
			return;
		}
		
		if (ServerBoot.isSolidDBServer()) {
			this.extension = new PreloaderExtensionImpl();
		} else {
			this.extension = new UpdaterExtensionImpl();
		}
		// A failure inside the delegate's initialize is only printed, so the delegate stays
		// installed and later calls still reach it.
		try {
			this.extension.initialize(serverTypeName, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#start(int, java.lang.String)
	 */
	@Override
	public void start(int serverRole, String regionName) throws Exception {
		// initialize must have run first, because the delegate field is null until then.
		this.extension.start(serverRole, regionName);
	}

	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#primaryChanged()
	 */
	@Override
	public void primaryChanged() throws Exception {
		this.extension.primaryChanged();
	}

	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#regionChanged(int, java.lang.String)
	 */
	@Override
	public void regionChanged(int serverRole, String regionName) throws Exception {
		this.extension.regionChanged(serverRole, regionName);
	}

	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#roleChanged(int)
	 */
	@Override
	public void roleChanged(int serverRole) throws Exception {
		this.extension.roleChanged(serverRole);
	}

	/**
	 * @see com.ibm.agent.soliddb.extension.Extension#shutdown()
	 */
	@Override
	public void shutdown() {
		this.extension.shutdown();
	}
}
