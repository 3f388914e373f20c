// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.plugins.Loader;
import com.ibm.websphere.objectgrid.plugins.ObjectGridEventListener;
import com.ibm.websphere.objectgrid.plugins.TransactionCallback;

/**
 * One partition of a grid: its own maps, TransactionCallback, Loaders and listeners. A grid made with
 * ObjectGridManager.createObjectGrid is a single shard (partition 0 of 1) that starts at its first session.
 */
public class Shard implements ObjectGrid {

	private static final AtomicLong txIds = new AtomicLong();

	private final String name;
	private final int partitionId;
	private final PartitionManager partitionManager;
	private final Map<String, ShardMap> maps = new LinkedHashMap<String, ShardMap>();
	private TransactionCallback callback;
	final List<ObjectGridEventListener> listeners = new ArrayList<ObjectGridEventListener>();
	private final AtomicInteger slots = new AtomicInteger();
	private final Map<List<Object>, ShardSession> locks = new HashMap<List<Object>, ShardSession>();
	private volatile boolean started;
	private final Object startLock = new Object();
	private final boolean startOnFirstSession;
	/** The catalog of the cluster this shard is hosted in (null for a local grid). */
	volatile Catalog catalog;

	Shard(String name, int partitionId, int partitions, boolean startOnFirstSession) {
		this.name = name;
		this.partitionId = partitionId;
		this.partitionManager = new HashPartitionManager(partitions);
		this.startOnFirstSession = startOnFirstSession;
	}

	/** A partition of a descriptor's grid, with new instances of its plug-ins. */
	Shard(GridDef def, int partitionId) throws Exception {
		this(def.name, partitionId, def.partitions, false);
		if (def.transactionCallback != null) callback = (TransactionCallback) def.transactionCallback.create();
		for (BeanDef l : def.listeners) listeners.add((ObjectGridEventListener) l.create());
		for (Map.Entry<String, BeanDef> m : def.maps.entrySet()) {
			ShardMap map = (ShardMap) defineMap(m.getKey());
			if (m.getValue() != null) map.setLoader((Loader) m.getValue().create());
		}
	}

	/** Initialises the callback and listeners, then runs each Loader's preloadMap in map order. */
	void start() {
		synchronized (startLock) {
			if (started) return;
			started = true;
		}
		try {
			if (callback != null) callback.initialize(this);
			for (ObjectGridEventListener l : listeners) l.initialize(getSession());
		} catch (ObjectGridException e) {
			e.printStackTrace();
		}
		for (ShardMap map : new ArrayList<ShardMap>(maps.values())) {
			Loader loader = map.getLoader();
			if (loader == null) continue;
			try {
				loader.preloadMap(getSession(), map);
			} catch (Exception e) {
				System.err.println("preloadMap failed: " + name + " partition " + partitionId + " map " + map.getName());
				e.printStackTrace();
			}
		}
	}

	void stop() {
		for (ObjectGridEventListener l : listeners) l.destroy();
	}

	public String getName() {
		return name;
	}

	int getPartitionId() {
		return partitionId;
	}

	PartitionManager getPartitionManager() {
		return partitionManager;
	}

	public synchronized List<String> getListOfMapNames() {
		return new ArrayList<String>(maps.keySet());
	}

	public Session getSession() {
		if (startOnFirstSession && !started) start();
		return new ShardSession(this);
	}

	public synchronized BackingMap getMap(String mapName) {
		return maps.get(mapName);
	}

	public synchronized BackingMap defineMap(String mapName) {
		ShardMap map = maps.get(mapName);
		if (map == null) {
			map = new ShardMap(mapName, this);
			maps.put(mapName, map);
		}
		return map;
	}

	public void setTransactionCallback(TransactionCallback callback) {
		this.callback = callback;
	}

	public TransactionCallback getTransactionCallback() {
		return callback;
	}

	public int reserveSlot(String slotName) {
		return slots.getAndIncrement();
	}

	int slotCount() {
		return slots.get();
	}

	long nextTxId() {
		return txIds.incrementAndGet();
	}

	/** Takes the key's lock for the session, waiting up to timeoutMillis for its holder to end or time out. */
	void lock(ShardSession session, String mapName, Object key, long timeoutMillis) throws ObjectGridException {
		List<Object> k = List.of(mapName, key);
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (locks) {
			ShardSession owner;
			while ((owner = locks.get(k)) != null && owner != session && !owner.isExpired()) {
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) throw new ObjectGridException("lock timeout: " + mapName + " " + key);
				try {
					locks.wait(Math.min(wait, 1000));
				} catch (InterruptedException e) {
					throw new ObjectGridException(e);
				}
			}
			locks.put(k, session);
		}
	}

	void unlockAll(ShardSession session) {
		synchronized (locks) {
			if (locks.values().removeIf(s -> s == session)) locks.notifyAll();
		}
	}

	/** A view of the whole cluster of this grid for agents run from inside the partition. */
	ClientGrid clusterView() throws RemoteException {
		return catalog == null ? null : new ClientGrid(catalog, name);
	}

	public String toString() {
		return "ObjectGrid[" + name + ", partition " + partitionId + "]";
	}
}
