// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.RemoteException;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/** A session's handle on a map of its partition. */
public class ShardObjectMap extends SessionObjectMap {

	private final ShardSession session;

	ShardObjectMap(ShardSession session, String name) {
		super(name);
		this.session = session;
	}

	Object op(int op, Object key, Object value) throws ObjectGridException {
		return session.op(name, op, key, value);
	}

	/** In a server, agents go to the partitions that own their keys; in a local grid they run here. */
	public AgentManager getAgentManager() {
		Shard shard = (Shard) session.getObjectGrid();
		try {
			ClientGrid cluster = shard.clusterView();
			if (cluster != null) return new ClientAgentManager(cluster, name);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return new LocalAgentManager(shard, name);
	}
}
