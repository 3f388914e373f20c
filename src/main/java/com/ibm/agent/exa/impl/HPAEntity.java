/*
 * Holds one entity's row in two layers: columns holds the committed values, and updated holds
 * changes still pending in the current transaction. Reads prefer a pending value over the
 * committed one. Each set writes into updated, marks the entity as updated, and registers it with
 * the transaction when that transaction is an Agent. commit folds the pending values into columns
 * and abort discards them. read and write serialize the type name, accessedType and the effective
 * column values, and the Externalizable methods delegate to them.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntityKey;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.EntitySet;
import com.ibm.agent.exa.entity.RelationMetaData;
import com.ibm.agent.exa.spi.EntityEncriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The base class of entities and of the wrapper classes CodeGenerator writes. columns holds the
 * committed values by column index (type codes as in EntityType); a transaction's changes wait in
 * updated until commit. accessedType tells the replicator what the transaction did: 0 nothing,
 * 1 updated, 2 inserted, 3 removed.
 */
public class HPAEntity implements Entity, Externalizable {
	/**
	 * Unused by the shown code, since Externalizable goes through writeExternal and readExternal
	 * rather than default field serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stands in updated for a column set to null.
	 */
	static final Object _NULL = new Object();

	/**
	 * Set by EntityFactory, by initialize or by read, and every column index and type lookup
	 * depends on it.
	 */
	EntityMetaData metadata;
	Object[] columns;
	/**
	 * Allocated on the first set0 and kept afterwards. A null slot means the column is unchanged,
	 * and the _NULL marker means it was set to null.
	 */
	Object[] updated = null;
	int accessedType = 0;
	/**
	 * The set that holds this entity, which remove uses to take the entity out of it.
	 */
	EntitySet parentSet = null;

	public HPAEntity() {
	}

	/**
	 * Copies exactly getColumnCount values. A shorter values array throws
	 * ArrayIndexOutOfBoundsException, and extra values are ignored.
	 */
	public void initialize(EntityMetaData metadata, Object[] values) {
		this.metadata = metadata;
		columns = new Object[metadata.getColumnCount()];
		System.arraycopy(values, 0, columns, 0, columns.length);
		accessedType = 0;
	}

	public EntityMetaData getMetaData() {
		return metadata;
	}

	/**
	 * Reads through get0, so a primary-key column changed in the running transaction already shows
	 * up in the returned key.
	 */
	public EntityKey getEntityKey() {
		int[] pk = metadata.getPrimaryKeyIndex();
		Object[] keys = new Object[pk.length];
		for (int i = 0; i < pk.length; i++) {
			keys[i] = get0(null, pk[i]);
		}
		return new EntityKey(metadata.getType(), keys);
	}

	public int getAccessedType() {
		return accessedType;
	}

	/**
	 * t is not used here. A null slot in updated falls back to the committed value, and _NULL is
	 * returned as null.
	 */
	Object get0(TxID t, int index) {
		Object v = (updated != null && updated[index] != null) ? updated[index] : columns[index];
		return (v == _NULL) ? null : v;
	}

	/**
	 * Only a change from 0 to 1 is made, so an entity already marked inserted (2) or removed (3)
	 * keeps that mark.
	 */
	void set0(TxID t, int index, Object value) {
		if (updated == null) {
			updated = new Object[columns.length];
		}
		updated[index] = (value == null) ? _NULL : value;
		if (accessedType == 0) {
			accessedType = 1;
		}
		if (t instanceof Agent) {
			((Agent) t).add(this);
		}
	}

	/**
	 * getColumnIndex returns a negative index for an unknown name, and that is turned into an
	 * AgentException.
	 */
	int index(String name) throws AgentException {
		int i = metadata.getColumnIndex(name);
		if (i < 0) {
			throw new AgentException("invalid column name: " + name + " of " + metadata.getType());
		}
		return i;
	}

	/**
	 * The committed value, as stored (an ExtendedEntity keeps compressed columns zipped).
	 */
	public Object internalGet(int index) {
		// Returns the committed slot only, ignoring any pending change in updated.
		return columns[index];
	}

	/**
	 * type is not used here. The write bypasses updated and accessedType, so it is neither tracked
	 * nor undone by abort.
	 */
	public void internalSet(int index, Object value, int type) {
		columns[index] = value;
	}

	public void internalSetParentEntitySet(EntitySet set) {
		parentSet = set;
	}

	/**
	 * The value to be written to the database; the caller encrypts it when the column says so.
	 */
	public Object getStoreValue(EntityEncriptor encriptor, int index) {
		// Returns the effective value, pending changes included. The encriptor is not used here.
		return get0(null, index);
	}

	/**
	 * Makes this a new entity of parentSet: the primary key from primaryKeys, where a slot is null
	 * from the parent's column that the relation names, then the default values.
	 */
	void setDefaultValues(TxID t, EntitySet parentSet, Object[] primaryKeys) throws AgentException {
		// The primary keys go straight into columns rather than updated, so abort does not undo
		// them.
		this.parentSet = parentSet;
		int[] pk = metadata.getPrimaryKeyIndex();
		for (int i = 0; i < pk.length; i++) {
			columns[pk[i]] = primaryKeys[i];
		}
		RelationMetaData relation = metadata.getRelationToParent();
		Entity parent = (parentSet == null) ? null : parentSet.getParent();
		if (relation != null && parent != null) {
			// from holds column indexes of this entity and to holds column indexes of the parent.
			// For example, with from [1] and to [0], a null column 1 takes the parent's column 0.
			int[] from = relation.getRelationFrom();
			int[] to = relation.getRelationTo();
			for (int i = 0; i < from.length; i++) {
				if (columns[from[i]] == null) {
					columns[from[i]] = parent.getObject(t, to[i]);
				}
			}
		}
		// Defaults go through set0, so they land in updated and set accessedType to 1. The next
		// line then overrides that with 2.
		setDefaultValues(t);
		accessedType = 2;
	}

	/**
	 * A default applies only where the committed value is null. Pending values in updated are not
	 * checked.
	 */
	public void setDefaultValues(TxID t) throws AgentException {
		for (int i = 0; i < columns.length; i++) {
			Object v = metadata.getDefaultValue(i);
			if (v != null && columns[i] == null) {
				set0(t, i, v);
			}
		}
	}

	public void remove(TxID t) throws AgentException {
		for (int i = 0; i < columns.length; i++) {
			// Type 11 marks an entity-set column. Its children are removed first, recursively, and
			// each child is registered with the transaction on its own.
			if (metadata.getColumnType(i) == 11 && columns[i] != null) {
				Entity[] children = ((EntitySet) columns[i]).getAllEntities();
				for (int j = 0; children != null && j < children.length; j++) {
					children[j].remove(t);
				}
			}
		}
		// 3 overwrites any earlier mark, including 2 for an entity inserted in the same
		// transaction.
		accessedType = 3;
		// The entity is registered and taken out of its parent set only in an Agent transaction.
		// Otherwise only the mark changes.
		if (t instanceof Agent) {
			((Agent) t).add(this);
			if (parentSet instanceof HPAEntitySet) {
				((HPAEntitySet) parentSet).remove(t, this);
			}
		}
	}

	/**
	 * Moves each non-null pending slot into columns, turning _NULL into null, and clears the slot.
	 * The updated array itself is kept for the next transaction.
	 */
	public void commit(TxID tid) {
		if (updated != null) {
			for (int i = 0; i < updated.length; i++) {
				if (updated[i] != null) {
					columns[i] = (updated[i] == _NULL) ? null : updated[i];
					updated[i] = null;
				}
			}
		}
		accessedType = 0;
	}

	/**
	 * Drops all pending values, while columns keeps the last committed state.
	 */
	public void abort(TxID tid) {
		updated = null;
		accessedType = 0;
	}

	public void release() {
	}

	// getters by column index
	public byte getByte(TxID t, int i) { return (Byte) get0(t, i); }
	/**
	 * Like getByte above, the primitive getters unbox the result. A null value throws
	 * NullPointerException, and a value of another type throws ClassCastException.
	 */
	public boolean getBoolean(TxID t, int i) { return (Boolean) get0(t, i); }
	public short getShort(TxID t, int i) { return (Short) get0(t, i); }
	public int getInt(TxID t, int i) { return (Integer) get0(t, i); }
	public long getLong(TxID t, int i) { return (Long) get0(t, i); }
	public float getFloat(TxID t, int i) { return (Float) get0(t, i); }
	public double getDouble(TxID t, int i) { return (Double) get0(t, i); }
	public String getString(TxID t, int i) { return (String) get0(t, i); }
	public Date getDate(TxID t, int i) { return (Date) get0(t, i); }
	public Time getTime(TxID t, int i) { return (Time) get0(t, i); }
	public Timestamp getTimestamp(TxID t, int i) { return (Timestamp) get0(t, i); }
	public byte[] getBytes(TxID t, int i) { return (byte[]) get0(t, i); }
	public Object getObject(TxID t, int i) { return get0(t, i); }
	public EntitySet getEntitySet(TxID t, int i) throws AgentException { return (EntitySet) get0(t, i); }

	// getters by column name
	public byte getByte(TxID t, String name) throws AgentException { return getByte(t, index(name)); }
	/**
	 * Each by-name getter resolves the column through index, which throws AgentException for an
	 * unknown name.
	 */
	public boolean getBoolean(TxID t, String name) throws AgentException { return getBoolean(t, index(name)); }
	public short getShort(TxID t, String name) throws AgentException { return getShort(t, index(name)); }
	public int getInt(TxID t, String name) throws AgentException { return getInt(t, index(name)); }
	public long getLong(TxID t, String name) throws AgentException { return getLong(t, index(name)); }
	public float getFloat(TxID t, String name) throws AgentException { return getFloat(t, index(name)); }
	public double getDouble(TxID t, String name) throws AgentException { return getDouble(t, index(name)); }
	public String getString(TxID t, String name) throws AgentException { return getString(t, index(name)); }
	public Date getDate(TxID t, String name) throws AgentException { return getDate(t, index(name)); }
	public Time getTime(TxID t, String name) throws AgentException { return getTime(t, index(name)); }
	public Timestamp getTimestamp(TxID t, String name) throws AgentException { return getTimestamp(t, index(name)); }
	public byte[] getBytes(TxID t, String name) throws AgentException { return getBytes(t, index(name)); }
	public Object getObject(TxID t, String name) throws AgentException { return get0(t, index(name)); }
	public EntitySet getEntitySet(TxID t, String name) throws AgentException { return getEntitySet(t, index(name)); }

	// setters by column index
	public void setByte(TxID t, int i, byte v) throws AgentException { set0(t, i, v); }
	/**
	 * Primitive arguments are boxed before set0. A null object argument to the other setters is
	 * stored as _NULL.
	 */
	public void setBoolean(TxID t, int i, boolean v) throws AgentException { set0(t, i, v); }
	public void setShort(TxID t, int i, short v) throws AgentException { set0(t, i, v); }
	public void setInt(TxID t, int i, int v) throws AgentException { set0(t, i, v); }
	public void setLong(TxID t, int i, long v) throws AgentException { set0(t, i, v); }
	public void setFloat(TxID t, int i, float v) throws AgentException { set0(t, i, v); }
	public void setDouble(TxID t, int i, double v) throws AgentException { set0(t, i, v); }
	public void setString(TxID t, int i, String v) throws AgentException { set0(t, i, v); }
	public void setDate(TxID t, int i, Date v) throws AgentException { set0(t, i, v); }
	public void setTime(TxID t, int i, Time v) throws AgentException { set0(t, i, v); }
	public void setTimestamp(TxID t, int i, Timestamp v) throws AgentException { set0(t, i, v); }
	public void setBytes(TxID t, int i, byte[] v) throws AgentException { set0(t, i, v); }

	// setters by column name
	public void setByte(TxID t, String name, byte v) throws AgentException { set0(t, index(name), v); }
	public void setBoolean(TxID t, String name, boolean v) throws AgentException { set0(t, index(name), v); }
	public void setShort(TxID t, String name, short v) throws AgentException { set0(t, index(name), v); }
	public void setInt(TxID t, String name, int v) throws AgentException { set0(t, index(name), v); }
	public void setLong(TxID t, String name, long v) throws AgentException { set0(t, index(name), v); }
	public void setFloat(TxID t, String name, float v) throws AgentException { set0(t, index(name), v); }
	public void setDouble(TxID t, String name, double v) throws AgentException { set0(t, index(name), v); }
	public void setString(TxID t, String name, String v) throws AgentException { set0(t, index(name), v); }
	public void setDate(TxID t, String name, Date v) throws AgentException { set0(t, index(name), v); }
	public void setTime(TxID t, String name, Time v) throws AgentException { set0(t, index(name), v); }
	public void setTimestamp(TxID t, String name, Timestamp v) throws AgentException { set0(t, index(name), v); }
	public void setBytes(TxID t, String name, byte[] v) throws AgentException { set0(t, index(name), v); }

	/**
	 * Reads what write wrote: UTF type, byte accessedType, int column count, then per column the
	 * int type code and the value, or -1 for null. An entity set column (11) has no value.
	 */
	public void read(DataInput in) throws IOException {
		// Throws IOException when the catalog does not know the type name.
		String type = in.readUTF();
		metadata = EntityMetaDataCatalog.getInstance().get(type);
		if (metadata == null) {
			throw new IOException("unknown entity type: " + type);
		}
		accessedType = in.readByte();
		// The column count comes from the stream, not from the metadata, and the two are not
		// compared.
		columns = new Object[in.readInt()];
		// The values read become the committed state, and no pending changes remain.
		updated = null;
		for (int i = 0; i < columns.length; i++) {
			// Each type code selects the same primitive encoding that write uses for it, so the
			// two switches must stay in step.
			switch (in.readInt()) {
			case 12: columns[i] = in.readBoolean(); break;
			case 0: columns[i] = in.readByte(); break;
			case 3: columns[i] = in.readShort(); break;
			case 1: columns[i] = in.readInt(); break;
			case 2: columns[i] = in.readLong(); break;
			case 5: columns[i] = in.readFloat(); break;
			case 4: columns[i] = in.readDouble(); break;
			case 6: columns[i] = in.readUTF(); break;
			case 7:
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				columns[i] = b;
				break;
			case 8: columns[i] = new Date(in.readLong()); break;
			case 9: columns[i] = new Time(in.readLong()); break;
			case 10: columns[i] = new Timestamp(in.readLong()); break;
			// Both -1 and 11 leave the slot null, so entity-set columns do not survive a round
			// trip.
			default: // -1 (null) and 11
			}
		}
	}

	public void write(DataOutput out) throws IOException {
		out.writeUTF(metadata.getType());
		out.writeByte(accessedType);
		out.writeInt(columns.length);
		for (int i = 0; i < columns.length; i++) {
			int type = metadata.getColumnType(i);
			// Writes effective values, so pending changes are serialized and come back as
			// committed values after read.
			Object val = get0(null, i);
			// A null writes only -1, with no type code and no value after it.
			if (val == null) {
				out.writeInt(-1);
				continue;
			}
			out.writeInt(type);
			switch (type) {
			case 12: out.writeBoolean((Boolean) val); break;
			case 0: out.writeByte((Byte) val); break;
			case 3: out.writeShort((Short) val); break;
			case 1: out.writeInt((Integer) val); break;
			case 2: out.writeLong((Long) val); break;
			case 5: out.writeFloat((Float) val); break;
			case 4: out.writeDouble((Double) val); break;
			case 6: out.writeUTF((String) val); break;
			// Byte arrays are prefixed with their length, which read uses to size the buffer for
			// readFully.
			case 7: out.writeInt(((byte[]) val).length); out.write((byte[]) val); break;
			// Date, Time and Timestamp travel as epoch milliseconds from getTime.
			case 8: out.writeLong(((Date) val).getTime()); break;
			case 9: out.writeLong(((Time) val).getTime()); break;
			case 10: out.writeLong(((Timestamp) val).getTime()); break;
			default: // nothing
			}
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		read(in);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		write(out);
	}

	@Override
	public String toString() {
		// Shows the effective values with a comma after each one. For example, a type T with
		// values 1 and null prints T[1,null,].
		StringBuffer sb = new StringBuffer(metadata.getType());
		sb.append('[');
		for (int i = 0; i < columns.length; i++) {
			sb.append(get0(null, i));
			sb.append(',');
		}
		sb.append(']');
		return sb.toString();
	}
}
