// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
import com.ibm.websphere.objectgrid.plugins.LogElement.Type;
import com.ibm.websphere.objectgrid.plugins.Loader;
import com.ibm.websphere.objectgrid.plugins.ObjectGridEventListener;
import com.ibm.websphere.objectgrid.plugins.TransactionCallback;

/**
 * A session on one partition. Changes stay in the transaction until commit, which hands them to each
 * map's Loader (batchUpdate), then to the TransactionCallback, and only then applies them. A call made
 * with no active transaction runs in a transaction of its own.
 */
public class ShardSession implements Session {

	static final int GET = 0, GET_FOR_UPDATE = 1, INSERT = 2, UPDATE = 3, PUT = 4, REMOVE = 5, CONTAINS = 6, INVALIDATE = 7;

	private final Shard shard;
	private ShardTxID txid;
	private int timeout;
	/** when the transaction times out: its locks may then be taken and its commit fails */
	private volatile long deadline;
	/** map name to key to pending change */
	private final Map<String, LinkedHashMap<Object, Change>> changes = new HashMap<String, LinkedHashMap<Object, Change>>();
	/** map name to key to value a Loader gave in this transaction */
	private final Map<String, Map<Object, Object>> loaded = new HashMap<String, Map<Object, Object>>();

	ShardSession(Shard shard) {
		this.shard = shard;
	}

	public ObjectGrid getObjectGrid() {
		return shard;
	}

	public ObjectMap getMap(String name) throws UndefinedMapException {
		if (shard.getMap(name) == null) throw new UndefinedMapException(name + " is not a map of " + shard.getName());
		return new ShardObjectMap(this, name);
	}

	public void setTransactionTimeout(int seconds) {
		this.timeout = seconds;
	}

	long timeoutMillis() {
		return (timeout > 0 ? timeout : 30) * 1000L;
	}

	public boolean isTransactionActive() {
		return txid != null;
	}

	boolean isExpired() {
		return System.currentTimeMillis() > deadline;
	}

	public synchronized void begin() throws TransactionAlreadyActiveException, TransactionException {
		if (txid != null) throw new TransactionAlreadyActiveException("a transaction is already active");
		txid = new ShardTxID(this, shard.nextTxId(), shard.slotCount());
		deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
		TransactionCallback cb = shard.getTransactionCallback();
		try {
			if (cb != null) cb.begin(txid);
		} catch (ObjectGridException e) {
			end();
			throw new TransactionException(e.getMessage(), e);
		}
		for (ObjectGridEventListener l : shard.listeners) l.transactionBegin(txid.toString(), false);
	}

	public TxID getTxID() throws NoActiveTransactionException {
		if (txid == null) throw new NoActiveTransactionException("no active transaction");
		return txid;
	}

	public synchronized void commit() throws NoActiveTransactionException, TransactionException {
		if (txid == null) throw new NoActiveTransactionException("no active transaction");
		List<ChangeSequence> sequences = new ArrayList<ChangeSequence>();
		TransactionCallback cb = shard.getTransactionCallback();
		boolean batched = false;
		try {
			if (isExpired()) throw new TransactionException("transaction timed out");
			for (Map.Entry<String, LinkedHashMap<Object, Change>> e : changes.entrySet()) {
				if (e.getValue().isEmpty()) continue;
				ChangeSequence seq = new ChangeSequence(e.getKey(), e.getValue().values());
				sequences.add(seq);
				Loader loader = ((ShardMap) shard.getMap(e.getKey())).getLoader();
				if (loader != null) loader.batchUpdate(txid, seq);
			}
			batched = true;
			if (cb != null) cb.commit(txid);
		} catch (Exception e) {
			if (!batched && cb != null) {
				try {
					cb.rollback(txid);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			String name = txid.toString();
			end();
			for (ObjectGridEventListener l : shard.listeners) l.transactionEnd(name, false, false, Collections.EMPTY_LIST);
			throw new TransactionException(e.getMessage(), e);
		}
		synchronized (shard) {
			for (Map.Entry<String, Map<Object, Object>> e : loaded.entrySet()) {
				((ShardMap) shard.getMap(e.getKey())).entries.putAll(e.getValue());
			}
			for (Map.Entry<String, LinkedHashMap<Object, Change>> e : changes.entrySet()) {
				Map<Object, Object> entries = ((ShardMap) shard.getMap(e.getKey())).entries;
				for (Change c : e.getValue().values()) {
					if (c.type == Type.DELETE) entries.remove(c.key);
					else entries.put(c.key, c.current);
				}
			}
		}
		String name = txid.toString();
		end();
		for (ObjectGridEventListener l : shard.listeners) l.transactionEnd(name, true, false, sequences);
	}

	public synchronized void rollback() throws NoActiveTransactionException, TransactionException {
		if (txid == null) throw new NoActiveTransactionException("no active transaction");
		TransactionCallback cb = shard.getTransactionCallback();
		String name = txid.toString();
		try {
			if (cb != null) cb.rollback(txid);
		} catch (ObjectGridException e) {
			throw new TransactionException(e.getMessage(), e);
		} finally {
			end();
			for (ObjectGridEventListener l : shard.listeners) l.transactionEnd(name, false, false, Collections.EMPTY_LIST);
		}
	}

	private void end() {
		txid = null;
		changes.clear();
		loaded.clear();
		shard.unlockAll(this);
	}

	/** One map operation; with no active transaction it runs in one of its own. */
	synchronized Object op(String mapName, int op, Object key, Object value) throws ObjectGridException {
		if (shard.getMap(mapName) == null) throw new UndefinedMapException(mapName + " is not a map of " + shard.getName());
		if (txid != null) return op0(mapName, op, key, value);
		begin();
		Object result;
		try {
			result = op0(mapName, op, key, value);
		} catch (ObjectGridException | RuntimeException e) {
			if (txid != null) rollback();
			throw e;
		}
		commit();
		return result;
	}

	private Object op0(String mapName, int op, Object key, Object value) throws ObjectGridException {
		// Plain gets here never lock, and writes lock their key at once, holding it until the
		// transaction ends. In the grid, locking follows the map's lock strategy (optimistic,
		// pessimistic or none), and this stub has no such setting.
		switch (op) {
		case GET:
			return get(mapName, key, false);
		case GET_FOR_UPDATE:
			shard.lock(this, mapName, key, timeoutMillis());
			return get(mapName, key, true);
		case CONTAINS:
			return Boolean.valueOf(visible(mapName, key) != null);
		case INVALIDATE:
			pending(mapName).remove(key);
			loadedOf(mapName).remove(key);
			if (Boolean.TRUE.equals(value)) ((ShardMap) shard.getMap(mapName)).entries.remove(key);
			return null;
		}
		shard.lock(this, mapName, key, timeoutMillis());
		switch (op) {
		case INSERT:
			if (visible(mapName, key) != null) throw new ObjectGridException("duplicate key: " + key + " in map " + mapName);
			record(mapName, key, Type.INSERT, value);
			return null;
		case UPDATE:
			if (get(mapName, key, true) == null) throw new ObjectGridException("no entry for key: " + key + " in map " + mapName);
			record(mapName, key, Type.UPDATE, value);
			return null;
		case PUT:
			record(mapName, key, visible(mapName, key) != null ? Type.UPDATE : Type.INSERT, value);
			return null;
		case REMOVE:
			Object old = get(mapName, key, true);
			if (old != null) record(mapName, key, Type.DELETE, null);
			return old;
		}
		throw new IllegalArgumentException("operation " + op);
	}

	private LinkedHashMap<Object, Change> pending(String mapName) {
		return changes.computeIfAbsent(mapName, m -> new LinkedHashMap<Object, Change>());
	}

	private Map<Object, Object> loadedOf(String mapName) {
		return loaded.computeIfAbsent(mapName, m -> new HashMap<Object, Object>());
	}

	/** The committed value (or the one a Loader gave in this transaction). */
	private Object committed(String mapName, Object key) {
		Object v = loadedOf(mapName).get(key);
		return v != null ? v : ((ShardMap) shard.getMap(mapName)).entries.get(key);
	}

	/** The value this transaction sees, without asking the Loader. */
	private Object visible(String mapName, Object key) {
		Change c = pending(mapName).get(key);
		if (c != null) return c.current;
		return committed(mapName, key);
	}

	private Object get(String mapName, Object key, boolean forUpdate) throws ObjectGridException {
		Change c = pending(mapName).get(key);
		if (c != null) return c.current;
		Object v = committed(mapName, key);
		Loader loader = shard.getMap(mapName).getLoader();
		if (v == null && loader != null) {
			List<?> values = loader.get(txid, Collections.singletonList(key), forUpdate);
			v = values == null || values.isEmpty() ? null : values.get(0);
			if (v != null) loadedOf(mapName).put(key, v);
		}
		return v;
	}

	private void record(String mapName, Object key, Type type, Object value) {
		LinkedHashMap<Object, Change> p = pending(mapName);
		Change c = p.get(key);
		if (c == null) {
			p.put(key, new Change(key, type, value, committed(mapName, key)));
		} else if (type == Type.DELETE && c.type == Type.INSERT && c.before == null) {
			p.remove(key);
		} else {
			if (type == Type.DELETE) c.type = Type.DELETE;
			else if (c.type == Type.DELETE) c.type = c.before == null ? Type.INSERT : Type.UPDATE;
			else if (c.type != Type.INSERT) c.type = type;
			c.current = value;
		}
	}
}
