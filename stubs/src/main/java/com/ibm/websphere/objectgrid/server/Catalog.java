// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/** The catalog endpoint, bound in the RMI registry under NAME: which server hosts each partition. */
public interface Catalog extends Remote {

	String NAME = "ObjectGridCatalog";

	/** The grid with the servers of its partitions, or null when no server hosts it. */
	GridInfo getGrid(String name) throws RemoteException;

	void register(String server, String jmxAddress, String grid, int partitions, List<String> maps, int[] hosted, Container container) throws RemoteException;

	void unregister(String server) throws RemoteException;

	/** Server name to its JMX service URL. */
	Map<String, String> getServers() throws RemoteException;
}
