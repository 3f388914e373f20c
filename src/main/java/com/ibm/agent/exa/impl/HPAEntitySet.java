/*
 * Holds the committed entities of one type, keyed by EntityKey in insertion order, and stages a
 * transaction's changes as an ordered log of insert and delete records. createEntity and
 * remove(TxID, Entity) only append to that log. commit replays the log into the map and adjusts
 * the partition's entity count, while abort throws the log away. Iterators handed out by iterator
 * are cut off by release. Two serial forms, Externalizable and DataInput/DataOutput, carry only
 * the committed map.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntityKey;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.EntitySet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class HPAEntitySet implements EntitySet, Externalizable {

	/**
	 * Wraps a map iterator so that, after release, hasNext returns false and next returns null
	 * instead of reading the underlying map.
	 */
	static class TxIterator implements Iterator<Entity> {
		boolean inflight = true;
		Iterator<Entity> iterator;

		TxIterator(Iterator<Entity> it) {
			iterator = it;
		}

		public boolean hasNext() {
			if (!inflight) {
				return false;
			}
			return iterator.hasNext();
		}

		public Entity next() {
			if (!inflight) {
				return null;
			}
			return iterator.next();
		}

		public void remove() {
		}

		void release() {
			inflight = false;
		}
	}

	/**
	 * One staged operation: type is INSERT or DELETE and record is the entity it applies to.
	 */
	static class TxLog {
		static final int INSERT = 0;
		static final int DELETE = 1;
		int type;
		Entity record;

		TxLog(int type, Entity rec) {
			this.type = type;
			this.record = rec;
		}

		public String toString() {
			return record.toString();
		}
	}

	/**
	 * Committed entities only; staged inserts stay in entitysetlogs until commit, so size,
	 * getEntity and iterators never see them.
	 */
	LinkedHashMap<EntityKey, Entity> map = new LinkedHashMap<EntityKey, Entity>();

	String type;
	transient EntityMetaData metadata = null;
	/**
	 * Null while nothing is staged; created lazily by createEntity or remove, and reset to null by
	 * commit and abort.
	 */
	transient ArrayList<TxLog> entitysetlogs = null;
	transient ArrayList<TxIterator> iterators = null;

	transient HPAEntity parent = null;

	transient HPAEntity top = null;
	/**
	 * Tracks the entity of a single-relation type: set on insert or load, and cleared when a
	 * delete commits.
	 */
	transient HPAEntity single = null;

	public HPAEntitySet() {

	}

	/**
	 * Metadata is looked up from the catalog; the no-argument constructor leaves both type and
	 * metadata null.
	 */
	public HPAEntitySet(String type) {
		this.type = type;
		this.metadata = EntityMetaDataCatalog.getInstance().get(type);
	}

	public void setParent(HPAEntity entity) {
		parent = entity;
	}

	public Entity getParent() {
		return parent;
	}

	/**
	 * Checks run in this order: single-relation occupancy, the partition's entity limit, then key
	 * uniqueness against the map and the log; a failed check throws before anything is logged.
	 */
	public Entity createEntity(TxID tx, Object[] primaryKeys)
			throws AgentException {
		boolean creatable = true;

		AgentContainer ac = (AgentContainer) AgentManager.getAgentManager();
		AgentKey ak = ((Agent) tx).getAgentKey();
		Partition p = ac.getPartition(ak);

		// accessedType 3 marks an entity that has been removed
		if (metadata.isSingleRelation() && single != null
				&& single.accessedType != 3) {
			throw new AgentException(
					"a single relation entity cannot have multiple entities");
		}

		// The partition count only grows at commit, so several creates in one open transaction are
		// each checked against the committed count alone.
		creatable = p.checkNumOfEntity(metadata);
		if (!creatable) {
			throw new AgentException("failed to create an agent"
					+ "(over the limit): " + metadata.getType()
					+ " for AgentKey:" + ak.toString());
		}

		if (entitysetlogs == null) {
			entitysetlogs = new ArrayList<TxLog>();
		}

		Entity entity = EntityFactory.getFactory().createEntity(type);

		((HPAEntity) entity).setDefaultValues(tx, this, primaryKeys);

		// Committed entries and this transaction's logged operations are compared. A removed entity
		// (accessedType 3) frees its key. A key created earlier in the same open transaction is not
		// in map yet.
		HPAEntity prev = (HPAEntity) map.get(entity.getEntityKey());
		boolean pending = false;
		// The last log record for the key decides, so an INSERT followed by a DELETE of the same
		// key leaves pending false and the key may be created again.
		for (TxLog l : entitysetlogs) {
			if (l.record.getEntityKey().equals(entity.getEntityKey())) {
				pending = (l.type == TxLog.INSERT);
			}
		}
		// Example: the map holds key K with accessedType 3 and the log has no record for K;
		// pending is false and prev counts as removed, so K is accepted.
		if (pending || (prev != null && prev.accessedType != 3)) {
			throw new AgentException("duplicate primary key:"
					+ entity.getEntityKey());
		}

		((Agent) tx).add(entity);
		entitysetlogs.add(new TxLog(TxLog.INSERT, entity));
		((Agent) tx).add(this);
		return entity;
	}

	public int size() {
		return map.size();
	}

	public Entity getSingleEntity() {
		return single;
	}

	/**
	 * Returns null rather than an empty array when the map is empty, which remove(TxID) checks
	 * for.
	 */
	public Entity[] getAllEntities() {
		if (map.size() == 0) return null;
		Entity[] rec = new Entity[map.size()];
		map.values().toArray(rec);
		return rec;
	}
	
	public Entity getEntity(EntityKey key) {
		return map.get(key);
	}
	
	/**
	 * Writes straight into the committed map, bypassing the log and the partition count.
	 */
	public void internalAdd(Entity e) {
		if (this.metadata.isSingleRelation()) {
			this.single = (HPAEntity) e;
		}

		map.put(e.getEntityKey(), e);
	}

	/**
	 * Only logs the delete; the map, single and the partition count change at commit.
	 */
	void remove(TxID tx, Entity rec) {
		if (entitysetlogs == null) {
			entitysetlogs = new ArrayList<TxLog>();
		}

		entitysetlogs.add(new TxLog(TxLog.DELETE, rec));
		((Agent) tx).add(this);

	}

	void remove(TxID tx) throws AgentException {
		// Works on an array copy, so each entity's remove runs over a snapshot rather than the
		// live map values.
		Entity[] list = getAllEntities();
		if (list == null) return;

		for (int i = 0; i < list.length; i++) {
			list[i].remove(tx);
		}
	}

	/**
	 * The iterator reads the live committed map, and it is kept in iterators so that release can
	 * stop it.
	 */
	public Iterator<Entity> iterator(TxID tx) {
		TxIterator it = new TxIterator(map.values().iterator());
		if (iterators == null) {
			iterators = new ArrayList<TxIterator>(10);
		}

		iterators.add(it);
		((Agent) tx).addToReleaseList(this);
		return it;
	}

	public void commit(TxID tid) {
		AgentContainer ac = (AgentContainer) AgentManager.getAgentManager();
		AgentKey ak = ((Agent) tid).getAgentKey();
		Partition p = ac.getPartition(ak);
		if (entitysetlogs == null)
			return;
		// Records are applied in log order, so an insert then a delete of the same key leaves the
		// key absent and the count unchanged overall.
		for (TxLog log : entitysetlogs) {
			switch (log.type) {
				case TxLog.INSERT:
					map.put(log.record.getEntityKey(), log.record);

					if (this.metadata.isSingleRelation()) {
						this.single = (HPAEntity) log.record;
					}
					p.incrementNumOfEntity(metadata);
					break;
				case TxLog.DELETE:
					map.remove(log.record.getEntityKey());

					if (this.metadata.isSingleRelation()) {
						this.single = null;
					}
					p.decrementNumOfEntity(metadata);
					break;
			}
		}

		entitysetlogs = null;
	}

	public void abort(TxID tid) {
		entitysetlogs = null;
	}

	/**
	 * Same rule as createEntity's map check but ignoring the log: a key is free when it is absent
	 * or its entity has accessedType 3.
	 */
	boolean checkPK(EntityKey ek) {
		HPAEntity e = (HPAEntity) map.get(ek);
		if (e == null) return true;
		if (e.accessedType == 3) return true;
		return false;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int size = in.readInt();
		Entity rec;

		for (int i = 0; i < size; i++) {
			rec = (Entity) in.readObject();
			map.put(rec.getEntityKey(), rec);
			// If several single-relation entities are read, the last one read becomes single.
			if (rec.getMetaData().isSingleRelation()) {
				single = (HPAEntity) rec;
			}
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(map.size());

		for (Entity rec : map.values()) {
			out.writeObject(rec);
		}
	}

	public void read(DataInput in) throws IOException {
		int size = in.readInt();
		String type;
		Entity rec;
		EntityFactory factory = EntityFactory.getFactory();

		try {
			for (int i = 0; i < size; i++) {
				// Each entity is preceded by its type name so the factory can build the right
				// class before its fields are read; any failure is rethrown as IOException.
				type = in.readUTF();
				rec = factory.createEntity(type);
				rec.read(in);
				map.put(rec.getEntityKey(), rec);
				if (rec.getMetaData().isSingleRelation()) {
					single = (HPAEntity) rec;
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void write(DataOutput out) throws IOException {
		out.writeInt(map.size());

		for (Entity rec : map.values()) {
			out.writeUTF(rec.getMetaData().getType());
			rec.write(out);
		}
	}

	public boolean shouldReplicated() {
		// True whenever staged operations exist, even before commit.
		if (entitysetlogs != null && entitysetlogs.size() > 0) {
			return true;
		}

		return false;
	}

	public void release() {
		if (iterators != null) {
			for (TxIterator it : iterators) {
				it.release();
			}

			iterators.clear();
		}
	}

	/**
	 * Format is ES(type):size plus insert and delete counts while a log exists, e.g.
	 * ES(T):4,2/I,1/D.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("ES(");

		sb.append(metadata.getType());
		sb.append("):");

		int s = map.size();

		sb.append(s);

		if (entitysetlogs != null) {
			int insert = 0;
			int delete = 0;

			for (TxLog log : entitysetlogs) {
				if (log.type == TxLog.INSERT) {
					insert++;
				} else if (log.type == TxLog.DELETE) {
					delete++;
				}
			}

			sb.append(',');
			sb.append(insert);
			sb.append("/I,");
			sb.append(delete);
			sb.append("/D");
		}
		return sb.toString();
	}

	public String toStringAll() {
		StringBuffer sb = new StringBuffer("ES(");

		sb.append(metadata.getType());
		sb.append("):");
		sb.append(map.values());

		if (entitysetlogs != null) {
			sb.append("* [");
			for (TxLog log : entitysetlogs) {
				if (log.type == TxLog.INSERT) {
					Entity e = log.record;
					sb.append(e);
					sb.append("/I,");
				} else if (log.type == TxLog.DELETE) {
					Entity e = log.record;
					sb.append(e);
					sb.append("/D,");
				}
			}
			sb.append(']');
		}

		return sb.toString();
	}

}
