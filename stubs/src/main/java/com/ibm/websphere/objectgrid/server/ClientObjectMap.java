// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.List;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/** A client session's handle on a map; each call goes to the partition of its key. */
public class ClientObjectMap implements ObjectMap {

	private final ClientSession session;
	private final ClientGrid grid;
	private final String name;

	ClientObjectMap(ClientSession session, ClientGrid grid, String name) {
		this.session = session;
		this.grid = grid;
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

	public AgentManager getAgentManager() {
		return new ClientAgentManager(grid, name);
	}
}
