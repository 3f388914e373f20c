/*
 * Holds one row as an array of column values described by a RecordMetaData, with getters that cast
 * the stored object by index or by column name. Name lookups go through the metadata's getIndex,
 * and every set clears the cached primary key that getRecordKey builds from the primary-key
 * columns. There are two serial forms. The Externalizable form writes the type name and each
 * column as an object, while write and read use a DataOutput layout of a java.sql.Types code
 * followed by the value. Neither read path restores metadata, so setMetaData must be called after
 * deserializing before name lookups, key building or write.
 */
package com.ibm.agent.soliddb.record;

import java.io.Externalizable;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Record implements Replicable,Externalizable {
    /**
     * Transient, so a deserialized record has none until setMetaData is called.
     */
    protected transient RecordMetaData metadata=null;
    /**
     * Cached key built lazily by getRecordKey; set resets it to null so the next getRecordKey
     * rebuilds it from the current columns.
     */
    protected transient RecordKey key=null;
    protected String type;
    protected Object[] columns=null;
    
    public Record() {
    }
    
    /**
    Creates a record with one column slot for each column of the metadata.
    @param metadata the record metadata
    **/
    public Record(RecordMetaData metadata) {

    	this.metadata=metadata;
    	// Each slot starts null, so the primitive getters return 0 or false until a value is set.
    	columns = new Object[metadata.getColumnCount()];
        type=this.metadata.getType();
     
 }

    
    /**
     * Replaces only metadata and type and leaves the column array as it is, so the metadata should
     * describe the same number of columns as columns.length.
     */
    public void setMetaData(RecordMetaData metadata){
    	this.metadata=metadata;
        type=this.metadata.getType();
    }
    
    
    public RecordMetaData getMetaData(){
    	return metadata;
    }
    

    
    /**
     * The index is used directly, and a value outside 0 to columns.length-1 throws
     * ArrayIndexOutOfBoundsException. No type check is done, so a value of the wrong class fails
     * only later, when a typed getter or write casts it.
     */
    public void set(int index, Object o) throws RecordException{
        columns[index]=o;
        key=null;
    }
    
    public void set(String colname, Object o) throws RecordException {
        // Resolves the name through the metadata, so metadata must be attached.
        int index=metadata.getIndex(colname);
        set(index, o);
    }
    
    public void setByString(int index, String s) throws RecordException{
        int t=metadata.getColumnType(index);
        // The column's SQL type code picks the conversion. A null result counts as failure, so a
        // string can never set a column to null.
        Object v=metadata.convertFromString(t, s);
        if ( v == null ) {
        	throw new RecordException("convertion error:"+s+" to "+metadata.typeString(t));
        }
        set(index,v);
    }
    
    public void setDefaultValues() throws RecordException{
        // Overwrites every column with its metadata default, going through set so the cached key
        // is cleared.
        for(int i=0;i<columns.length; i++){
            set(i, metadata.getDefaultObject(i));
        }
    }
    
	// Import fields from another Record.
	public void copyFrom(Record rec) throws RecordException {
		// canCopy returns how many leading columns to copy, or a negative value whose magnitude
		// goes into the message; for example, -3 gives "the column type is not identical:3".
		int len = metadata.canCopy(rec.metadata);
		if (len < 0)
			throw new RecordException("the column type is not identical:" + -1 * len);
		// Only the first len columns are copied; any further columns of this record keep their
		// values.
		for (int i = 0; i < len; i++)
			set(i, rec.getObject(i));
	}
    
    /**
     * Builds the key from the columns at the metadata's primary-key indexes, in that order, and
     * caches it until the next set. For example, primary keys {2,0} give key values {columns[2],
     * columns[0]}. Returns null when no metadata is attached or the metadata reports no primary
     * keys.
     */
    public RecordKey getRecordKey(){
        if ( key != null ) return key;
        if ( metadata == null ) return null;
        int[] pks=metadata.getPrimaryKeys();
        if ( pks == null ) return null;
        Object[] k=new Object[pks.length];
        for(int i=0; i< pks.length; i++){
            k[i]=columns[pks[i]];
        }
        // Primary-key columns must be non-null here, since RecordKey calls hashCode on each value.
        key=new RecordKey(metadata.getType(), k);
        return key;
    }
    
    public String getType(){
        return type;
    }

	/**
	 * Object-typed getters cast the stored value and return null for an empty column; a value of
	 * another class throws ClassCastException.
	 */
	public Array getArray(int index) throws RecordException {
		return (Array)columns[index];
	}

	public Array getArray(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getArray(index);
	}

	/**
	 * The ASCII, binary and Unicode stream getters all cast the same stored object to InputStream
	 * and differ only in name.
	 */
	public InputStream getAsciiStream(int index) throws RecordException {
		return (InputStream)columns[index];
	}

	public InputStream getAsciiStream(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getAsciiStream(index);
	}

	public BigDecimal getBigDecimal(int index) throws RecordException {
		return (BigDecimal)columns[index];
	}

	public BigDecimal getBigDecimal(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getBigDecimal(index);
	}

	public BigDecimal getBigDecimal(int index, int scale) throws RecordException{
		// An empty column throws NullPointerException here, unlike the primitive getters. setScale
		// without a rounding mode throws ArithmeticException when digits would be dropped: 1.25 at
		// scale 1 fails, while 1.20 at scale 1 gives 1.2.
		BigDecimal d= getBigDecimal(index);
		return d.setScale(scale);		
	}
	
	public BigDecimal getBigDecimal(String colname, int scale) throws RecordException {
		BigDecimal d= getBigDecimal(colname);
		return d.setScale(scale);		
	}
	
	public InputStream getBinaryStream(int index) throws RecordException {
		return (InputStream)columns[index];
	}

	public InputStream getBinaryStream(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getBinaryStream(index);
	}

	public Blob getBlob(int index) throws RecordException {
		return (Blob)columns[index];
	}

	public Blob getBlob(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getBlob(index);
	}

	public boolean getBoolean(int index) throws RecordException {
		// The primitive getters map an empty column to false or 0 instead of failing, so a stored
		// null can't be told apart from a real false or zero; getObject shows the null.
		Boolean b= (Boolean)columns[index];
		if ( b==null ) return false;
		return b.booleanValue();
	}

	public boolean getBoolean(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getBoolean(index);
	}

	public byte getByte(int index) throws RecordException {
		// Casts to Byte, so it works only on columns holding Byte objects; read stores TINYINT as
		// Integer, which getInt reads.
		Byte b= (Byte)columns[index];
		if ( b==null ) return 0;
		return b.byteValue();
	}

	public byte getByte(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getByte(index);
	}

	public byte[] getBytes(int index) throws RecordException {
		return (byte[])columns[index];
	}

	public byte[] getBytes(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getBytes(index);
	}

	public Reader getCharacterStream(int index) throws RecordException {
		return (Reader)columns[index];
	}

	public Reader getCharacterStream(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getCharacterStream(index);
	}

	public Clob getClob(int index) throws RecordException {
		return (Clob)columns[index];
	}

	public Clob getClob(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getClob(index);
	}

	public Date getDate(int index) throws RecordException {
		return (Date)columns[index];
	}

	public Date getDate(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getDate(index);
	}

	public double getDouble(int index) throws RecordException {
		Double b= (Double)columns[index];
		if ( b==null ) return 0;
		return b.doubleValue();
	}

	public double getDouble(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getDouble(index);
	}

	public float getFloat(int index) throws RecordException {
		Float f= (Float)columns[index];
		if ( f==null ) return 0;
		return f.floatValue();
	}

	public float getFloat(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getFloat(index);
	}

	public int getInt(int index) throws RecordException {
		// Fits the INTEGER, BIT and TINYINT values decoded by read, since all three are stored as
		// Integer.
		Integer i= (Integer)columns[index];
		if ( i==null ) return 0;
		return i.intValue();
	}

	public int getInt(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getInt(index);
	}

	public long getLong(int index) throws RecordException {
		Long l= (Long)columns[index];
		if ( l==null ) return 0;
		return l.longValue();
	}

	public long getLong(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getLong(index);
	}

	public Object getObject(int index) throws RecordException {
		return columns[index];
	}

	public Object getObject(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getObject(index);
	}

	public short getShort(int index) throws RecordException {
		// read stores SMALLINT as Short by narrowing the int it reads, which matches this cast.
		Short s= (Short)columns[index];
		if ( s==null ) return 0;
		return s.shortValue();
	}

	public short getShort(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getShort(index);
	}

	public String getString(int index) throws RecordException {
		return (String)columns[index];
	}

	public String getString(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getString(index);
	}

	public Time getTime(int index) throws RecordException {
		return (Time)columns[index];
	}

	public Time getTime(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getTime(index);
	}

	public Timestamp getTimestamp(int index) throws RecordException {
		return (Timestamp)columns[index];
	}

	public Timestamp getTimestamp(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getTimestamp(index);
	}

	public URL getURL(int index) throws RecordException {
		return (URL)columns[index];
	}

	public URL getURL(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getURL(index);
	}

	public InputStream getUnicodeStream(int index) throws RecordException {
		return (InputStream)columns[index];
	}

	public InputStream getUnicodeStream(String colname) throws RecordException {
        int index=metadata.getIndex(colname);
        return getUnicodeStream(index);
	}
    
    /**
     * Prints the values in column order, each followed by a comma, so a two-column row of 1 and
     * null gives {1,null,}.
     */
    public String toString(){
        StringBuffer sb=new StringBuffer("{");
        for (Object v : columns) {
			if ( v == null)	sb.append("null");
            else sb.append(v);
            sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Expects the writeExternal layout: UTF type, int count, then one object per column. Only type
     * and columns are restored; metadata and key stay unset.
     */
    public void readExternal(ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException{
        type=in.readUTF();
        int l= in.readInt();
        columns=new Object[l];
        for(int i=0;i<l;i++){
            columns[i]=in.readObject();
        }
    }
    
    /**
     * Writes every slot with writeObject, so each non-null column value must be serializable.
     */
    public void writeExternal(ObjectOutput out) throws java.io.IOException{
        out.writeUTF(type);
        out.writeInt(columns.length);
        for(int i=0; i<columns.length; i++){
            out.writeObject(columns[i]);
        }
    }   
 
    /**
     * Reads the layout produced by write: the type name, the column count, then for each column an
     * int java.sql.Types code. The code is NULL for an empty slot and is otherwise followed by the
     * value. The type comes from the stream, not from metadata, so none is needed here.
     */
    public void read(java.io.DataInput in) throws java.io.IOException{
    	type=in.readUTF();
    	int len=in.readInt();
    	columns=new Object[len];
    	for(int i=0; i<len; i++) {
    		int t=in.readInt();
    		if ( t == java.sql.Types.NULL ) columns[i]=null;
    		else {
    			long v;
    			switch( t ) {
    				// BIT and TINYINT come back as Integer and SMALLINT as Short, matching the
    				// casts write uses for those types.
    				case java.sql.Types.BIT: columns[i] = in.readInt(); break;
    				case java.sql.Types.TINYINT: columns[i] = in.readInt(); break;
    				case java.sql.Types.BIGINT: columns[i] = in.readLong(); break;
    				case java.sql.Types.LONGVARCHAR: columns[i] = in.readUTF(); break;
    				case java.sql.Types.CHAR: columns[i] = in.readUTF(); break;
    				case java.sql.Types.INTEGER: columns[i] = in.readInt(); break;
    				case java.sql.Types.SMALLINT: columns[i] = (short)in.readInt(); break;
    				case java.sql.Types.FLOAT: columns[i] = in.readFloat(); break;
    				case java.sql.Types.DOUBLE: columns[i] = in.readDouble(); break;
    				case java.sql.Types.VARCHAR: columns[i] = in.readUTF(); break;
    				case java.sql.Types.BOOLEAN: columns[i] = in.readBoolean(); break;
					// TIME and TIMESTAMP travel as the epoch milliseconds from getTime and are
					// rebuilt from that long, so Timestamp precision below a millisecond is not
					// carried.
					case java.sql.Types.TIME: v=in.readLong(); columns[i]=new Time(v); break;
					case java.sql.Types.TIMESTAMP: v=in.readLong(); columns[i]=new Timestamp(v); break;
					// Any other type code reads no value and leaves the slot null. Since write
					// emits only the code for such types, the stream stays aligned.
					default: break;
    			}
    		}
    	}
    }

    /**
     * Needs metadata, because the column count and each column's SQL type come from it. Each
     * non-null value must be the Java class read produces for its type, for example Integer for
     * INTEGER or Short for SMALLINT, or the cast throws ClassCastException.
     */
    public void write(java.io.DataOutput out) throws java.io.IOException {
    	out.writeUTF(type);
    	out.writeInt(metadata.getColumnCount());
    	for(int i=0; i<metadata.getColumnCount(); i++) {
    		// A null slot is written as the NULL code alone, with no value after it.
    		if ( columns[i] == null ) out.writeInt( java.sql.Types.NULL );
    		else {
    			int t = metadata.getColumnType(i);
    			out.writeInt( t );
    			switch( t ) {
    				case java.sql.Types.BIT: out.writeInt( (Integer)columns[i] ); break;
    				case java.sql.Types.TINYINT: out.writeInt( (Integer)columns[i] ); break;
    				case java.sql.Types.BIGINT: out.writeLong( (Long)columns[i] ); break;
    				case java.sql.Types.LONGVARCHAR: out.writeUTF( (String)columns[i] ); break;
    				case java.sql.Types.CHAR: out.writeUTF( (String)columns[i] ); break;
    				case java.sql.Types.INTEGER: out.writeInt( (Integer)columns[i] ); break;
    				// SMALLINT is widened to a 4-byte int on the stream, and read narrows it back
    				// to short.
    				case java.sql.Types.SMALLINT: out.writeInt( ((Short)columns[i]).shortValue() ); break;
    				case java.sql.Types.FLOAT: out.writeFloat( (Float)columns[i] ); break;
    				case java.sql.Types.DOUBLE: out.writeDouble( (Double)columns[i] ); break;
    				case java.sql.Types.VARCHAR: out.writeUTF( (String)columns[i] ); break;
    				case java.sql.Types.BOOLEAN: out.writeBoolean( (Boolean)columns[i] ); break;
					case java.sql.Types.TIME: out.writeLong( ((Time)columns[i]).getTime() ); break;
					case java.sql.Types.TIMESTAMP: out.writeLong( ((Timestamp)columns[i]).getTime() ); break;
					default: break;
    			}
    		}
    	}
    }
}
