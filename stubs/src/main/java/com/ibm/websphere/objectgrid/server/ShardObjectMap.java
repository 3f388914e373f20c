// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.List;

import java.rmi.RemoteException;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/** A session's handle on a map of its partition. */
public class ShardObjectMap implements ObjectMap {

	private final ShardSession session;
	private final String name;

	ShardObjectMap(ShardSession session, String name) {
		this.session = session;
		this.name = name;
	}

	public Object get(Object key) throws ObjectGridException {
		return session.op(name, ShardSession.GET, key, null);
	}

	public List getAll(List keys) throws ObjectGridException {
		List<Object> values = new ArrayList<Object>(keys.size());
		for (Object key : keys) values.add(get(key));
		return values;
	}

	public Object getForUpdate(Object key) throws ObjectGridException {
		return session.op(name, ShardSession.GET_FOR_UPDATE, key, null);
	}

	public void insert(Object key, Object value) throws ObjectGridException {
		session.op(name, ShardSession.INSERT, key, value);
	}

	public void update(Object key, Object value) throws ObjectGridException {
		session.op(name, ShardSession.UPDATE, key, value);
	}

	public void put(Object key, Object value) throws ObjectGridException {
		session.op(name, ShardSession.PUT, key, value);
	}

	public Object remove(Object key) throws ObjectGridException {
		return session.op(name, ShardSession.REMOVE, key, null);
	}

	public boolean containsKey(Object key) throws ObjectGridException {
		return (Boolean) session.op(name, ShardSession.CONTAINS, key, null);
	}

	public void invalidate(Object key, boolean isGlobal) throws ObjectGridException {
		session.op(name, ShardSession.INVALIDATE, key, Boolean.valueOf(isGlobal));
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
