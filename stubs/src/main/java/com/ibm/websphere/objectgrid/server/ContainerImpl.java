// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.websphere.objectgrid.NoActiveTransactionException;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

/** The partitions one server hosts, and the open transactions clients run on them. */
public class ContainerImpl implements Container {

	final Map<String, Shard[]> grids = new ConcurrentHashMap<String, Shard[]>();
	private final Map<Long, ShardSession> transactions = new ConcurrentHashMap<Long, ShardSession>();
	private final AtomicLong ids = new AtomicLong();

	void add(Shard shard, int partitions) {
		grids.computeIfAbsent(shard.getName(), g -> new Shard[partitions])[shard.getPartitionId()] = shard;
	}

	Shard shard(String grid, int partition) throws ObjectGridException {
		Shard[] shards = grids.get(grid);
		Shard s = shards == null || partition >= shards.length ? null : shards[partition];
		if (s == null) throw new ObjectGridException("partition " + partition + " of " + grid + " is not hosted here");
		return s;
	}

	public long begin(String grid, int partition, int timeout) throws ObjectGridException {
		ShardSession s = (ShardSession) shard(grid, partition).getSession();
		s.setTransactionTimeout(timeout);
		s.begin();
		long id = ids.incrementAndGet();
		transactions.put(id, s);
		return id;
	}

	public Object op(long tx, String grid, int partition, String map, int op, Object key, Object value) throws ObjectGridException {
		ShardSession s = tx == 0 ? (ShardSession) shard(grid, partition).getSession() : transactions.get(tx);
		if (s == null) throw new NoActiveTransactionException("no transaction " + tx);
		return s.op(map, op, key, value);
	}

	public void commit(long tx) throws ObjectGridException {
		ShardSession s = transactions.remove(tx);
		if (s == null) throw new NoActiveTransactionException("no transaction " + tx);
		s.commit();
	}

	public void rollback(long tx) throws ObjectGridException {
		ShardSession s = transactions.remove(tx);
		if (s == null) throw new NoActiveTransactionException("no transaction " + tx);
		s.rollback();
	}

	public Map runAgent(String grid, int partition, String map, MapGridAgent agent, Collection keys) {
		try {
			LocalAgentManager am = new LocalAgentManager(shard(grid, partition), map);
			return keys == null ? am.callMapAgent(agent) : am.callMapAgent(agent, keys);
		} catch (ObjectGridException e) {
			throw new IllegalStateException(e);
		}
	}
}
