/*
 * Starts a single background LoaderThread on the primary server when updates are enabled in the
 * XMLCETAConfig. initialize stores the server type name and the parameters. start, which
 * regionChanged and roleChanged both call again, records role and region and returns early unless
 * the role is ROLE_PRIMARY. A lock-guarded static field then lets only the first instance to get
 * that far continue, and it builds an optional GridAgent and starts the thread. That claim happens
 * before the enableUpdate check, so when updates are off no instance starts the thread.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.GridAgentInfo;
import com.ibm.agent.soliddb.SolidDBLoader;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.agent.soliddb.extension.Extension;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.util.Properties;

class UpdaterExtensionImpl implements Extension {
	
	private static final String REPLICATIONCONCURRENCY="replicationConcurrency";
	private static final String GRIDAGENTREF="gridAgentRef";
	
	private static final String COMPONENT = UpdaterExtensionImpl.class.getName();
	/**
	 * Set by the first primary-role start call and not cleared anywhere in this class, so later
	 * start calls on any instance return before creating a thread.
	 */
	private static UpdaterExtensionImpl extension = null;
	private static final Object lock=new Object();
	private String serverTypeName;
	private Properties params;
	private int serverRole;
	private String regionName;
	/**
	 * Created only by the instance that claimed extension; on every other instance it stays null,
	 * which makes shutdown a no-op there.
	 */
	private LoaderThread thread;

	@Override
	public void initialize(String serverTypeName, Properties params) {
		this.serverTypeName=serverTypeName;
		this.params = params;
	}
	
	@Override
	public void start(int serverRole, String regionName) throws Exception {
		Log.info("CET00177I", COMPONENT, "start", new Object[]{RegionManager.toServerRoleName(serverRole)});
		this.serverRole=serverRole;
		this.regionName=regionName;
		
		if ( serverRole != ROLE_PRIMARY ) 
			return;
		
		// only the first started instance runs the loader thread
		synchronized(lock) {
			if ( extension != null ) return;
			extension = this;
		}
		
        // Defaults to 1 when the parameter is absent; a non-numeric value throws
        // NumberFormatException out of start.
        int replicationConcurrency = Integer.parseInt( params.getProperty(REPLICATIONCONCURRENCY , "1"));

		XMLCETAConfig config=XMLCETAConfig.getInstance();
		boolean enableUpdate=config.getEnableUpdate();
		if ( ! enableUpdate ) return;
		
		GridAgent gridAgent=null;
		String gridAgentRef=params.getProperty( GRIDAGENTREF );
		if ( gridAgentRef != null ) {
			GridAgentInfo gridAgentInfo=config.getGridAgentInfo( gridAgentRef );
			if ( gridAgentInfo != null ) {
				String className = gridAgentInfo.getClassName();
				// The named class must be loadable and a GridAgent subtype, or Class.forName or
				// asSubclass throws and start fails before any thread exists; newInstance needs an
				// accessible no-argument constructor.
				Class<?> gaClass=Class.forName( className ).asSubclass(GridAgent.class);
				gridAgent=(GridAgent) gaClass.newInstance();
				Properties param=gridAgentInfo.getParams();
				gridAgent.initialize(param);
			}
		}
		
		thread = new LoaderThread( regionName, SolidDBLoader.getSolidDBLoader().getLoadInfos(), replicationConcurrency);
		// gridAgent stays null when gridAgentRef is unset or names no known agent.
		thread.setGridAgent(gridAgent);
		thread.start();
		
		Log.info("CET00178I", COMPONENT, "start");
	}
	
	@Override
	public void primaryChanged() throws Exception {
	}

	@Override
	public void regionChanged(int serverRole, String regionName) throws Exception {
		start( serverRole, regionName );
	}

	@Override
	public void roleChanged(int serverRole) throws Exception {
		// Reuses the region stored by the last start call, so a change to primary starts the
		// thread in that region.
		start( serverRole, this.regionName );
	}

	@Override
	public void shutdown() {
		if ( thread==null ) return;
		thread.shutdown();
	}

}
