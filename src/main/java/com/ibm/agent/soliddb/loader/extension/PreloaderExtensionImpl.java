/*
 * Triggers the solidDB preload once per process, when this server first starts or changes into the
 * primary role. A static claim taken under a lock ensures that only the first qualifying call
 * proceeds. Region and role changes re-enter start, which returns at once after that first claim.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.SolidDBLoader;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

/**
 * Preloader extension.
 */
class PreloaderExtensionImpl implements Extension {
	private static final String COMPONENT = PreloaderExtensionImpl.class.getName();
	
	/**
	 * Static, so the claim is shared by all instances in the process, and nothing here clears it.
	 */
	private static PreloaderExtensionImpl extension = null;
	private static final Object lock = new Object();
	
	/**
	 * Region Name
	 */
	private String regionName;
	
	@Override
	public void initialize(String serverTypeName, Properties params) {
		
	}

	/**
	 * Runs the preload once per process when the server role is 1.
	 * @see com.ibm.agent.soliddb.extension.Extension#start(int, java.lang.String)
	 */
	@Override
	public void start(int serverRole, String regionName) throws Exception {
		// Non-primary roles neither claim nor preload, so a later change to primary can still run
		// it.
		if (serverRole != ROLE_PRIMARY) {
			return;
		}
		
		synchronized (lock) {
			if (extension != null) {
				// already executed in this process.
				return;
			}
			extension = this;
		}

		Log.info("CET00273I", COMPONENT, "start", new Object[]{RegionManager.toServerRoleName(serverRole)});
		
		this.regionName = regionName;
		
		// The global configuration flag decides whether the preload actually runs, and the claim
		// is kept either way.
		if (XMLCETAConfig.getInstance().getEnablePreload()) {
			Log.info("CET00274I", COMPONENT, "start", new Object[]{regionName});
			SolidDBLoader.getSolidDBLoader().preload();
		} else {
			Log.info("CET00275I", COMPONENT, "start", new Object[]{regionName});
		}
	}

	@Override
	public void primaryChanged() throws Exception {
	}
	
	@Override
	public void regionChanged(int serverRole, String regionName) throws Exception {
		start(serverRole, regionName);
	}
	
	
	@Override
	public void roleChanged(int serverRole) throws Exception {
		// Reuses the region remembered from the earlier start, which is null if start has not yet
		// run as primary.
		start(serverRole, this.regionName);
	}
	
	@Override
	public void shutdown() {
	}
}
