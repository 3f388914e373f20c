/*
 * Boots a server and drives its extension through start, region change, role change and shutdown.
 * The static start, under the inherited lock, builds one shared instance on the first call and
 * reuses it afterwards. Construction marks the region manager startable and then runs
 * startService. That method starts the extension defined for the resource's server type and opens
 * the region manager unless the role is spare.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerTypeInfo;

public class PlainServerBoot extends ServerBoot {
	private static final String COMPONENT = PlainServerBoot.class.getName();

	public static void start(SolidDBResource resource) throws Exception {
		synchronized (lock) {
			// The first call relies on the constructor to run startService, and later calls run it
			// on the existing instance, so each call starts service once.
			if (boot == null) {
				boot = new PlainServerBoot(resource);
			}
			else {
				boot.startService(resource);
			}
		}
	}

	public static void updatedRegionManager() throws Exception {
		// Does nothing before the first start and, unlike start, does not take the lock.
		if (boot != null) {
			boot.updatedRegionManager0();
		}
	}

	public PlainServerBoot(SolidDBResource resource) throws Exception {
		super(resource);
		Log.info("CET00179I", COMPONENT, "<init>");
		// Marked startable before startService, which may open the region manager.
		RegionManager.getInstance().startable();
		startService(resource);
	}
	
	protected String shutdown0(boolean force) throws Exception {
		RegionManager.getInstance().shuttingdown();
		final String serverName = RegionManager.getServerName();
		Log.info("CET00180I", COMPONENT, "shutdown0");
		// Flushed before the extension is stopped, so the shutdown message is written out even if
		// shutdownExtension throws.
		Log.flush();

		shutdownExtension();

		return "server[" + serverName
				+ "] was stopped successfully. going to shutdown...";
	}

	protected void startService(SolidDBResource resource) throws Exception {
		Log.info("CET00181I", COMPONENT, "startService");

		super.startService(resource);
		// Called before startExtension, which reads the inherited resource field rather than this
		// argument.
		super.setSolidDBResource(resource);
		startExtension();

		final int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		final int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		// Spare servers still start their extension but leave the region manager unopened here.
		// regionChanged opens it later.
		if (serverRole == RegionManager.ROLE_SPARE) {
			return;
		}

		RegionManager.getInstance().open();
	}

	private void startExtension() throws Exception {
		final int partitionID = resource.getPartitionID();
		final int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		final int serverType = RegionManager.toServerType(serverTypeAndServerRole);

		// prepare startup
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		ServerTypeInfo tinfo = def.getServerTypeInfo(serverType);
		// A missing definition only logs a warning with the numeric type, and startService then
		// continues as usual.
		if (tinfo != null) {
			startExtension0(tinfo);
			Log.info(partitionID, "CET00183I", COMPONENT, "startExtension",
					new Object[] { tinfo.getServerTypeName() });
		}
		else {
			// There is no extension definition which correspond to the
			// serverTypeNo in the configuration file.
			Log.warning(partitionID, "CET00063W", COMPONENT, "startExtension",
					new Object[] { Integer.valueOf(serverType) });
		}
	}

	protected void primaryChanged() {
		primaryChangedExtension();
	}

	protected void regionChanged() throws Exception {
		final int partitionID = resource.getPartitionID();
		Log.info(partitionID, "CET00223I", COMPONENT, "regionChanged", new Object[0]);

		final int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		final int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		final String regionName = resource.getRegionName();
		// The extension learns the new role and region before the region manager is opened.
		regionChangedExtension(serverRole, regionName);

		RegionManager.getInstance().open();
	}

	protected void roleChanged() throws Exception {
		final int partitionID = resource.getPartitionID();
		Log.info(partitionID, "CET00223I", COMPONENT, "roleChanged", new Object[0]);

		final int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		final int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		// Unlike regionChanged, this only notifies the extension and does not open the region
		// manager.
		roleChangedExtension(serverRole);
	}

	protected boolean isSolid() {
		return false;
	}

}
