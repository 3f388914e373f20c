// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.websphere.objectgrid.NoActiveTransactionException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TransactionAlreadyActiveException;
import com.ibm.websphere.objectgrid.TransactionException;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.UndefinedMapException;

/**
 * A client session. Its transaction opens a server transaction on each partition it touches, and
 * commit commits them in turn. Without a transaction each call commits on its own.
 */
public class ClientSession implements Session {

	private final ClientGrid grid;
	private int timeout;
	private ShardTxID txid;
	/** partition to server transaction */
	private final Map<Integer, Long> transactions = new LinkedHashMap<Integer, Long>();

	ClientSession(ClientGrid grid) {
		this.grid = grid;
	}

	public ObjectGrid getObjectGrid() {
		return grid;
	}

	public ObjectMap getMap(String name) throws UndefinedMapException {
		if (!grid.hasMap(name)) throw new UndefinedMapException(name + " is not a map of " + grid.getName());
		return new ClientObjectMap(this, grid, name);
	}

	public void setTransactionTimeout(int seconds) {
		this.timeout = seconds;
	}

	public synchronized void begin() throws TransactionAlreadyActiveException, TransactionException {
		if (txid != null) throw new TransactionAlreadyActiveException("a transaction is already active");
		txid = new ShardTxID(this, 0, 0);
	}

	public TxID getTxID() throws NoActiveTransactionException {
		if (txid == null) throw new NoActiveTransactionException("no active transaction");
		return txid;
	}

	public boolean isTransactionActive() {
		return txid != null;
	}

	public synchronized void commit() throws NoActiveTransactionException, TransactionException {
		end(true);
	}

	public synchronized void rollback() throws NoActiveTransactionException, TransactionException {
		end(false);
	}

	private void end(boolean commit) throws NoActiveTransactionException, TransactionException {
		if (txid == null) throw new NoActiveTransactionException("no active transaction");
		txid = null;
		Exception failure = null;
		for (Map.Entry<Integer, Long> t : transactions.entrySet()) {
			try {
				Container c = grid.container(t.getKey(), false);
				if (commit && failure == null) c.commit(t.getValue());
				else c.rollback(t.getValue());
			} catch (Exception e) {
				if (failure == null) failure = e;
			}
		}
		transactions.clear();
		if (failure != null) throw new TransactionException(failure.getMessage(), failure);
	}

	synchronized Object op(String map, int op, Object key, Object value) throws ObjectGridException {
		int partition = grid.partitionManager.getPartition(key);
		try {
			Container c = grid.container(partition, false);
			long tx = 0;
			if (txid != null) {
				Long t = transactions.get(partition);
				if (t == null) {
					t = c.begin(grid.getName(), partition, timeout);
					transactions.put(partition, t);
				}
				tx = t;
			}
			return c.op(tx, grid.getName(), partition, map, op, key, value);
		} catch (RemoteException e) {
			grid.container(partition, true);
			throw new ObjectGridException("partition " + partition + " of " + grid.getName() + " unreachable", e);
		}
	}
}
