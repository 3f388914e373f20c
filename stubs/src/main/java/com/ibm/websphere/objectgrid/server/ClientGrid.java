// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.plugins.TransactionCallback;

/** A client's view of a grid served by a catalog: each key goes to the server hosting its partition. */
public class ClientGrid implements ObjectGrid {

	private final Catalog catalog;
	private final String name;
	private volatile GridInfo info;
	final PartitionManager partitionManager;

	ClientGrid(Catalog catalog, String name) throws RemoteException {
		this.catalog = catalog;
		this.name = name;
		this.info = catalog.getGrid(name);
		if (info == null) throw new IllegalArgumentException("no server hosts grid " + name);
		this.partitionManager = new HashPartitionManager(info.partitions);
	}

	/** The container of a partition, asking the catalog again when it is not known. */
	Container container(int partition, boolean refresh) throws ObjectGridException {
		try {
			if (refresh || info.containers[partition] == null) {
				GridInfo i = catalog.getGrid(name);
				if (i != null) info = i;
			}
		} catch (RemoteException e) {
			throw new ObjectGridException("catalog unreachable", e);
		}
		Container c = info.containers[partition];
		if (c == null) throw new ObjectGridException("no server hosts partition " + partition + " of " + name);
		return c;
	}

	boolean hasMap(String map) {
		return info.maps.contains(map);
	}

	int partitions() {
		return info.partitions;
	}

	public String getName() {
		return name;
	}

	public List<String> getListOfMapNames() {
		return new ArrayList<String>(info.maps);
	}

	public Session getSession() {
		return new ClientSession(this);
	}

	public BackingMap getMap(String map) {
		return hasMap(map) ? new ClientBackingMap(this, map) : null;
	}

	public BackingMap defineMap(String map) {
		throw new UnsupportedOperationException("a client cannot define maps");
	}

	public void setTransactionCallback(TransactionCallback callback) {
		throw new UnsupportedOperationException("a client has no TransactionCallback");
	}

	public TransactionCallback getTransactionCallback() {
		return null;
	}

	public int reserveSlot(String slotName) {
		throw new UnsupportedOperationException("a client has no TxID slots");
	}

	public String toString() {
		return "ObjectGrid[" + name + ", client]";
	}
}
