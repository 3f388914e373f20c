// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

/** A server's partitions, as clients reach them over RMI. Transaction 0 means: a transaction of the call's own. */
public interface Container extends Remote {

	long begin(String grid, int partition, int timeout) throws RemoteException, ObjectGridException;

	Object op(long tx, String grid, int partition, String map, int op, Object key, Object value) throws RemoteException, ObjectGridException;

	void commit(long tx) throws RemoteException, ObjectGridException;

	void rollback(long tx) throws RemoteException, ObjectGridException;

	/** The agent for each key (keys all of this partition), or over all entries when keys is null. */
	Map runAgent(String grid, int partition, String map, MapGridAgent agent, Collection keys) throws RemoteException;
}
