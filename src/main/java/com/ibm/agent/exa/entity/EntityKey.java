/*
 * Identifies one entity instance by its type name plus its primary-key values, and caches a hash
 * derived from both. The key can be serialized through Java object serialization, or in a compact
 * DataInput/DataOutput form. In the compact form, each value's layout is chosen from the column
 * types that the EntityMetaDataCatalog records for the type. Equality checks the type, the cached
 * hash, the length and the content of each value, so byte-array keys compare by content.
 */
package com.ibm.agent.exa.entity;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Objects;

/**
 * EntityKey consist of entity type and its primary key columns.
 * Primary key is a combination of columns which uniquely identifies an Entity instance.
 */
public class EntityKey implements Externalizable, Replicable
{
	String type;
	Object[] keys;
	/**
	 * Computed by setKeys, or taken as stored by readExternal and read. hashCode and equals both
	 * use it without recomputing.
	 */
	int hashvalue = 0;

	public EntityKey()
	{
	}

	public EntityKey(String type, Object[] keys)
	{
		this.type = type;
		setKeys(keys);
	}

	@Override
	public int hashCode()
	{
		return hashvalue;
	}

	/**
	 * get Entity type
	 * @return the type of entity which this instance specifies.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Determine whether the given object is equivalent to this instance.
	 *
	 * @param obj The object to be compared.
	 * @return true if obj is an equivalent.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( obj == this ) return true;
		if( (obj instanceof EntityKey) == false ) return false;

		EntityKey k = (EntityKey)obj;
		if( type.equals(k.type) == false ) return false;
		// Compared before the values as an early exit. A key read back from a stream carries the
		// hash that was written with it.
		if( hashvalue != k.hashvalue ) return false;
		if( keys.length != k.keys.length) return false;

		for( int i=0; i<keys.length; i++ ) {
			if( Objects.deepEquals(keys[i], k.keys[i]) == false ) return false;
		}

		return true;
	}

	/**
	 * Returns the internal array itself, so changing its elements would leave hashvalue stale.
	 */
	public Object[] getValues()
	{
		return keys;
	}

	public Object getValue(int index)
	{
		return keys[index];
	}

	/**
	 * Every element must be non-null, because its hashCode is taken. Each value's hash is divided
	 * by the key count in integer arithmetic before it is added. For example, type hash 100 with
	 * keys {7, 4} gives 100 + 7/2 + 4/2 = 105.
	 */
	void setKeys(Object[] pk)
	{
		keys = pk;
		hashvalue = type.hashCode();
		for( int i=0; i<keys.length; i++ ) {
			hashvalue += (pk[i] instanceof byte[] ? Arrays.hashCode((byte[])pk[i]) : pk[i].hashCode()) / keys.length;
		}
	}

	@Override
	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
	{
		type = in.readUTF();
		hashvalue = in.readInt();

		int len = in.readInt();
		keys = new Object[len];

		for( int i=0; i<len; i++ ) {
			keys[i] = in.readObject();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out)
			throws IOException
	{
		out.writeUTF(type);
		out.writeInt(hashvalue);

		out.writeInt(keys.length);

		for( int i=0; i<keys.length; i++ ) {
			out.writeObject(keys[i]);
		}
	}

	/**
	 * The type must already be in the catalog. Each value is read with the method chosen by its
	 * primary-key column's type code, in getPrimaryKeyIndex order, which must match the order
	 * write used. A code with no case leaves that value null.
	 */
	@Override
	public void read(DataInput in)
			throws IOException
	{
		type = in.readUTF();
		hashvalue = in.readInt();

		int len = in.readInt();
		keys = new Object[len];
		EntityMetaData md = EntityMetaDataCatalog.getInstance().get(type);
		int[] pkIndex = md.getPrimaryKeyIndex();
		for( int i=0; i<len; i++ ) {
			int columnType = md.getColumnType(pkIndex[i]);

			// column type codes as returned by EntityMetaData.getColumnType
			switch( columnType ) {
			case 12: keys[i] = in.readBoolean(); break;
			case 0: keys[i] = in.readByte(); break;
			case 3: keys[i] = in.readShort(); break;
			case 1: keys[i] = in.readInt(); break;
			case 2: keys[i] = in.readLong(); break;
			case 5: keys[i] = in.readFloat(); break;
			case 4: keys[i] = in.readDouble(); break;
			case 6: keys[i] = in.readUTF(); break;
			case 7: {
					int size = in.readInt();
					keys[i] = new byte[size];
					in.readFully((byte[])keys[i]);
					break;
				}
			case 9: {
					long v = in.readLong();
					keys[i] = new Time(v);
					break;
				}
			case 10: {
					long v = in.readLong();
					keys[i] = new Timestamp(v);
					break;
				}
			}
		}
	}

	@Override
	public void write(DataOutput out)
			throws IOException
	{
		out.writeUTF(type);
		out.writeInt(hashvalue);

		EntityMetaData md = EntityMetaDataCatalog.getInstance().get(type);
		int[] pkIndex = md.getPrimaryKeyIndex();

		// The count written is the metadata's primary-key count, not keys.length, and read relies
		// on the two agreeing.
		out.writeInt(pkIndex.length);

		for( int i=0; i<pkIndex.length; i++ ) {
			int columnType = md.getColumnType(pkIndex[i]);

			// column type codes as returned by EntityMetaData.getColumnType
			switch( columnType ) {
			case 12: out.writeBoolean(((Boolean)keys[i]).booleanValue()); break;
			case 0: out.write(((Byte)keys[i]).byteValue()); break;
			case 3: out.writeShort(((Short)keys[i]).shortValue()); break;
			case 1: out.writeInt(((Integer)keys[i]).intValue()); break;
			case 2: out.writeLong(((Long)keys[i]).longValue()); break;
			case 5: out.writeFloat(((Float)keys[i]).floatValue()); break;
			case 4: out.writeDouble(((Double)keys[i]).doubleValue()); break;
			case 6: out.writeUTF((String)keys[i]); break;
			// Byte arrays are length-prefixed, so read can allocate and readFully exactly that
			// many bytes.
			case 7: out.writeInt(((byte[])keys[i]).length); out.write((byte[])keys[i]); break;
			case 9: out.writeLong(((Time)keys[i]).getTime()); break;
			case 10: out.writeLong(((Timestamp)keys[i]).getTime()); break;
			}
		}
	}

	/**
	 * Concatenates the type and the string form of each value with no separator. For example, type
	 * Order with keys {12, "A"} gives Order12A.
	 */
	public String getRegionKey()
	{
		StringBuffer sb = new StringBuffer(type);
		for( int i=0; i<keys.length; i++ ) {
			sb.append( keys[i] );
		}
		return sb.toString();
	}

	/**
	 * Each value is followed by a comma, including the last, as in Order[12,A,].
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(type);
		sb.append('[');
		for( int i=0; i<keys.length; i++ ) {
			sb.append(keys[i]);
			sb.append(',');
		}
		sb.append(']');
		return sb.toString();
	}
}
