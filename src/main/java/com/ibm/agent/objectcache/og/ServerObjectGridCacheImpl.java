package com.ibm.agent.objectcache.og;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;

public class ServerObjectGridCacheImpl extends ObjectGridCacheImpl {
	private static final String COMPONENT = ServerObjectGridCacheImpl.class
			.getName();
	private AgentServerBoot boot;

	ServerObjectGridCacheImpl(ObjectGridRecordCacheImpl manager)
			throws Exception {
		super(manager);
		this.manager = manager;

		// The manager must be a ServerObjectGridRecordCacheImpl whose boot is already set,
		// otherwise this fails.
		boot = ((ServerObjectGridRecordCacheImpl) manager).getAgentServerBoot();
		txCallback = (IonianTransactionCallback) boot.getTransactionCallback();

		// Use the ObjectGrid instance provided by the agent server boot
		ogmgr = ObjectGridManagerFactory.getObjectGridManager();
		if (Log.debugEnabled()) {
			Log.debug("CET00141D", COMPONENT, "<init>", ogmgr.getObjectGrids(), ogmgr.getClass().getClassLoader());
		}
		// The grid comes from the boot, while ogmgr is only used for the debug output above.
		og = boot.getObjectGrid();
		Log.info(getPartitionID(), "CET00112I", COMPONENT, "<init>", og,
				og.getListOfMapNames());
	}

	@Override
	public int getPartitionID() {
		// Returns -1 while no boot is set, for example if called before the constructor assigns
		// it.
		if (boot == null) {
			return -1;
		}
		return boot.getPartitionID();
	}

	public void setAgentServerBoot(AgentServerBoot b) {
		boot = b;
	}

	public AgentServerBoot getAgentServerBoot() {
		return boot;
	}

	/**
	 * This method would be called when a new record is being added to the
	 * cache.
	 * 
	 * @param metaInfo
	 *            RecordMetaInfo
	 */
	@Override
	protected void addRecordMetaInfo(RecordMetaInfo metaInfo) {
		// do nothing.
	}
}
