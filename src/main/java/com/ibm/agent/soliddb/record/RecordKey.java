/*
 * Identifies a record by its type name and the ordered values of its primary-key columns, as built
 * by Record.getRecordKey. The hash is computed once in setKeys and stored. equals compares the
 * type, then that stored hash, then each value in turn. The Externalizable form writes type, hash
 * and values as objects. write and read instead use a DataOutput layout whose value encoding comes
 * from the RecordMetaData that MetaDataCatalog holds for the type, so that type must be registered
 * on both sides.
 */
package com.ibm.agent.soliddb.record;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Time;
import java.sql.Timestamp;

public class RecordKey implements Externalizable, Replicable {
    String type;
    Object[] keys;
    /**
     * Starts at -1, and setKeys adds to it, so the stored hash is -1 plus the sum of each value's
     * hashCode divided by the number of keys.
     */
    int hashvalue=-1;
    
    public RecordKey(){}
    
    public RecordKey(String type, Object[] keys){
        this.type=type;
        setKeys(keys);
    }
    
    public int hashCode(){
        return hashvalue;
    }
    
    public String getType(){
        return type;
    }
    
    public boolean equals(Object o){
        if ( o==this ) return true;
        if ( ! ( o instanceof RecordKey ) ) return false;
        RecordKey k=(RecordKey)o;
        if ( ! type.equals( k.type ) ) return false;
        // Keys whose stored hashes differ are rejected before the per-value equals loop.
        if ( hashvalue != k.hashvalue ) return false;
        if ( keys.length != k.keys.length ) return false;
        for(int i=0;i<keys.length; i++){
            if ( ! keys[i].equals( k.keys[i] ) ) return false;
        }
        return true;
    }
    
    public Object[] getValues(){
        return keys;
    }
    
    /**
     * Keeps the given array itself, so later changes to it show through this key while the stored
     * hash stays the same. Every value must be non-null. Example with integer division: keys {10,
     * 21} give -1 + 10/2 + 21/2 = -1 + 5 + 10 = 14.
     */
    void setKeys(Object[] pk){
        keys=pk;
        for(int i=0;i<keys.length;i++){
            hashvalue+=pk[i].hashCode()/keys.length;
        }
    }
    
    public void readExternal(ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException{
        type=in.readUTF();
        // The hash is taken as stored rather than recomputed, so both sides keep the same value.
        hashvalue=in.readInt();
        int len=in.readInt();
        keys=new Object[len];
        for(int i=0; i<len; i++){
            keys[i]=in.readObject();
        }
    }
    
    public void writeExternal(ObjectOutput out) throws java.io.IOException{
        out.writeUTF(type);
        out.writeInt(hashvalue);
        out.writeInt(keys.length);
        for(int i=0; i<keys.length; i++) {
            out.writeObject(keys[i]);
        }
    }
    
    public void read(java.io.DataInput in) throws java.io.IOException{
        type=in.readUTF();
        hashvalue=in.readInt();
        int len=in.readInt();
        keys=new Object[len];
        // The type must be registered in MetaDataCatalog, or md is null. The primary-key index
        // array needs at least len entries, and key i is decoded by the SQL type of the column at
        // pkIndex[i].
        RecordMetaData md=MetaDataCatalog.getInstance().get(type);
        int[] pkIndex=md.getPrimaryKeyIndex();
    	for(int i=0; i<len; i++) {
            int t=md.getColumnType(pkIndex[i]);  
            long v;
    		switch( t ) {
    		case java.sql.Types.BIT: keys[i] = in.readInt(); break;
    		case java.sql.Types.TINYINT: keys[i] = in.readInt(); break;
    		case java.sql.Types.BIGINT: keys[i] = in.readLong(); break;
    		case java.sql.Types.LONGVARCHAR: keys[i] = in.readUTF(); break;
    		case java.sql.Types.CHAR: keys[i] = in.readUTF(); break;
    		case java.sql.Types.INTEGER: keys[i] = in.readInt(); break;
    		case java.sql.Types.SMALLINT: keys[i] = (short) in.readInt(); break;
    		case java.sql.Types.FLOAT: keys[i] = in.readFloat(); break;
    		case java.sql.Types.DOUBLE: keys[i] = in.readDouble(); break;
    		case java.sql.Types.VARCHAR: keys[i] = in.readUTF(); break;
    		case java.sql.Types.BOOLEAN: keys[i] = in.readBoolean(); break;
    		case java.sql.Types.TIME: v=in.readLong(); keys[i]=new Time(v); break;
    		case java.sql.Types.TIMESTAMP: v=in.readLong(); keys[i]=new Timestamp(v); break;
    		// An unlisted column type reads nothing and leaves the key value null, mirroring
    		// write, which writes nothing for it.
    		default: break;
    		}
        }
    }
    
    public void write(java.io.DataOutput out) throws java.io.IOException{
        out.writeUTF(type);
        out.writeInt(hashvalue);
        RecordMetaData md=MetaDataCatalog.getInstance().get(type);
        int[] pkIndex=md.getPrimaryKeyIndex();
        // The count written is the metadata's number of primary-key indexes, not keys.length, so
        // keys must hold at least that many values in the same order.
        out.writeInt(pkIndex.length);
        for(int i=0; i<pkIndex.length; i++) {
            int t=md.getColumnType(pkIndex[i]);
            switch( t ) {
            case java.sql.Types.BIT: out.writeInt( (Integer)keys[i] ); break;
            case java.sql.Types.TINYINT: out.writeInt( (Integer)keys[i] ); break;
            case java.sql.Types.BIGINT: out.writeLong( (Long)keys[i] ); break;
            case java.sql.Types.LONGVARCHAR: out.writeUTF( (String)keys[i] ); break;
            case java.sql.Types.CHAR: out.writeUTF( (String)keys[i] ); break;
            case java.sql.Types.INTEGER: out.writeInt( (Integer)keys[i] ); break;
            case java.sql.Types.SMALLINT: out.writeInt( ((Short)keys[i]).shortValue() ); break;
            case java.sql.Types.FLOAT: out.writeFloat( (Float)keys[i] ); break;
            case java.sql.Types.DOUBLE: out.writeDouble( (Double)keys[i] ); break;
            case java.sql.Types.VARCHAR: out.writeUTF( (String)keys[i] ); break;
            case java.sql.Types.BOOLEAN: out.writeBoolean( (Boolean)keys[i] ); break;
            case java.sql.Types.TIME: out.writeLong( ((Time)keys[i]).getTime() ); break;
            case java.sql.Types.TIMESTAMP: out.writeLong( ((Timestamp)keys[i]).getTime() ); break;
            default: break;
            }
        }
    }
    
    /**
     * Prints the type, then each value followed by a comma, so type ORDERS with the single key
     * value 7 gives ORDERS[7,].
     */
    public String toString(){
        StringBuffer sb=new StringBuffer(type);
        sb.append('[');
        for(int i=0;i<keys.length;i++){
           sb.append(keys[i]);
           sb.append(',');
        }
        sb.append(']');
        return sb.toString();
    }
}
