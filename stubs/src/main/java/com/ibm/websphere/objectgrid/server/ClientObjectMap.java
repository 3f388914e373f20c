// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/** A client session's handle on a map; each call goes to the partition of its key. */
public class ClientObjectMap extends SessionObjectMap {

	private final ClientSession session;
	private final ClientGrid grid;

	ClientObjectMap(ClientSession session, ClientGrid grid, String name) {
		super(name);
		this.session = session;
		this.grid = grid;
	}

	Object op(int op, Object key, Object value) throws ObjectGridException {
		return session.op(name, op, key, value);
	}

	public AgentManager getAgentManager() {
		return new ClientAgentManager(grid, name);
	}
}
