package com.ibm.agent.objectcache.og;

import com.ibm.agent.objectgrid.impl.AgentServerImpl;
import com.ibm.agent.soliddb.SolidDBDataSourcePool;
import com.ibm.agent.soliddb.SolidDBTransactionCallback;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.plugins.LogSequence;
import com.ibm.websphere.objectgrid.plugins.Loader;
import com.ibm.websphere.objectgrid.plugins.LoaderException;

import java.util.ArrayList;
import java.util.List;

/**
 * Test plug-in that takes BootLoader's place on map "agentserver" in a test grid descriptor. It
 * starts the partition behind the licence check: the boot object and the data source pool of the
 * cluster config as AgentServerBoot.initialize makes them for a SolidDBTransactionCallback, then,
 * on a thread as the boot's ServiceStarter, backingMapConfigured, prepareStart, publishServerInfo
 * and readyForOpenServices. It prints "partition <n> ready" or "partition <n> failed".
 */
public class BehindCheckLoader implements Loader {

	@Override
	public void preloadMap(Session session, final BackingMap backingMap) throws LoaderException {
		final AgentServerBoot boot = new AgentServerBoot();
		boot.objectGrid = session.getObjectGrid();
		boot.callback = (IonianServerTransactionCallback) boot.objectGrid.getTransactionCallback();
		boot.partitionID = backingMap.getPartitionId();
		boot.callback.setAgentServerBoot(boot);
		synchronized (AgentServerBoot.boot) {
			AgentServerBoot.boot.put(boot.callback, boot);
		}
		new Thread() {
			public void run() {
				try {
					synchronized (BehindCheckLoader.class) {
						if (AgentServerImpl.getDataSourcePool() == null) {
							String configFile = ((SolidDBTransactionCallback) boot.callback).getConfigFile();
							AgentServerImpl.setDataSourcePool(new SolidDBDataSourcePool(
									XMLCETAConfig.getInstance(configFile).getDataSourceInfos()));
						}
					}
					boot.backingMapConfigured(backingMap);
					boot.prepareStart();
					boot.publishServerInfo();
					boot.readyForOpenServices();
					System.out.println("partition " + boot.partitionID + " ready");
				} catch (Throwable e) {
					e.printStackTrace();
					System.out.println("partition " + boot.partitionID + " failed");
				}
			}
		}.start();
	}

	@Override
	public List<Object> get(TxID txid, List keyList, boolean forUpdate) throws LoaderException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < keyList.size(); i++) {
			list.add(null);
		}
		return list;
	}

	@Override
	public void batchUpdate(TxID txid, LogSequence sequence) throws LoaderException {
	}
}
