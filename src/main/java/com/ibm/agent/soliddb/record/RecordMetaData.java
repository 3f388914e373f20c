/*
 * Describes the columns of one record type: each column's position, name and JDBC type code,
 * reached by position through the columns array or by name through colIndex, plus optional
 * primary-key positions and a flag raised when a column type needs serialization. Columns come
 * from a JDBC ResultSetMetaData, from setColumns, or from one of two stream formats, and the
 * Externalizable pair and the Replicable read/write pair each mirror only their own layout. The
 * filling constructors and the read paths register the object with the shared MetaDataCatalog
 * instance. Helper methods map type codes to names and back, parse strings into typed values and
 * supply per-type default values.
 */
package com.ibm.agent.soliddb.record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Metadata for one Record.
 *
 */
public class RecordMetaData
    implements Externalizable, Replicable {
    /**
     * Metadata for one column.
     *
     */
    static class ColMetaData implements Replicable {
        /**
         * Zero-based position of the column in the record; primaryKeys and getIndex use this same
         * numbering.
         */
        int index;
        /**
         * JDBC type code, named as typeString names it.
         */
        int type;
        String name;
        
        /**
         * Empty form used by read, which then fills all three fields from the stream.
         */
        public ColMetaData() {}
        
        ColMetaData(int index, String name, int type) {
            this.index = index;
            this.name = name;
            this.type = type;
        }
    
        /**
         * Reads index, type, then name, the same order write below produces; changing one without
         * the other breaks replication.
         */
        public void read(DataInput in) throws IOException {
            index = in.readInt();
            type = in.readInt();
            name = in.readUTF();
        }

        public void write(DataOutput out) throws IOException {
            out.writeInt(index);
            out.writeInt(type);
            out.writeUTF(name);
        }
    }

    /**
     * Maps each column name to its entry; with duplicate names the later column replaces the
     * earlier one, so getIndex returns the last position.
     */
    HashMap<String, ColMetaData> colIndex = new HashMap<String, ColMetaData>();
    /**
     * Columns in record order; null until a constructor, setColumns or a read fills it, and
     * getColumnCount, canCopy, writeExternal and toString dereference it.
     */
    ColMetaData[] columns = null;
    String type = null;
    /**
     * The column-building loops only ever switch this to true, as soon as one column's type makes
     * needSerialization return true.
     */
    boolean useSerialization = false;
    /**
     * Positions of the key columns in key order; null means no primary key.
     */
    int[] primaryKeys = null;

    /**
     * Leaves columns and type null; read or readExternal fills them.
     */
    public RecordMetaData() {
    }

    /**
     * Registers with the catalog while columns is still null; setColumns fills the columns
     * afterwards.
     */
    public RecordMetaData(String type) {
        this.type = type;
        MetaDataCatalog.getInstance().add(this);
    }

    public RecordMetaData(String type, ResultSetMetaData md)
            throws SQLException {
        this.type = type;
        // Array size follows the result set, so a zero-column result gives an empty array, not
        // null.
        columns = new ColMetaData[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            // JDBC columns are numbered from 1, so position i reads column i + 1; a three-column
            // result gives positions 0, 1 and 2.
            String name = md.getColumnName(i + 1);
            int ctype = md.getColumnType(i + 1);
            boolean b = needSerialization(ctype);
            if (!useSerialization && b) {
                useSerialization = true;
            }
            
            columns[i] = new ColMetaData(i, name, ctype);
            colIndex.put(name, columns[i]);
        }
        
        // Registration happens only after every column is in place.
        MetaDataCatalog.getInstance().add(this);
    }

    /**
     * Checks whether the fields of a record with this meta data can be copied to a record with the given meta data.
     * Returns the number of columns that can be copied position by position. If a column's type differs,
     * the negated position (index plus one) of the first such column is returned.
     * @param md the meta data of the other record
     * @return the number of columns to copy, or the negated position of the first mismatching column
     */
    public int canCopy(RecordMetaData md) {
        // Either identity or an equal type name returns this record's length without comparing
        // columns or checking md's length. Otherwise only the shorter prefix is compared. Example:
        // INTEGER,VARCHAR,DATE against INTEGER,VARCHAR gives 2. INTEGER,VARCHAR against
        // INTEGER,CHAR gives -2.
        int len = columns.length; 
        if (this == md) {
            return len;
        }
        
        if (this.type.equals(md.getType())) {
            return len;
        }
        
        if (md.columns.length < len) {
            len = md.columns.length;
        }
        
        for (int i = 0; i < len; i++) {
            if (columns[i].type != md.columns[i].type) {
                return -1*(i+1);
            }
        }

        return len;
    }

    public int[] getPrimaryKeyIndex() {
        return primaryKeys;
    }

    public void setPrimaryKeys(int[] pkeys) {
        this.primaryKeys = pkeys;
    }

    /**
     * Resolves each name through getIndex, so an unknown name throws RecordException; the new
     * array is already stored by then, and the entries after the failing name stay 0.
     */
    public void setPrimaryKeys(String[] pkeys)
            throws Exception {
        this.primaryKeys = new int[pkeys.length];
        for (int i = 0; i < primaryKeys.length; i++) {
            primaryKeys[i] = getIndex(pkeys[i]);
        }
    }

    /**
     * Parallel lists: names.get(i) and types.get(i) describe column i, so types must be at least
     * as long as names.
     */
    public void setColumns(ArrayList<String> names, ArrayList<Integer> types) {
        columns = new ColMetaData[names.size()];
        for (int i = 0; i < columns.length; i++) {
            int ctype = types.get(i).intValue();
            String name = names.get(i);
            columns[i] = new ColMetaData(i, name, ctype);
            boolean b = needSerialization(ctype);
            if (!useSerialization && b) {
                useSerialization = true;
            }
            colIndex.put(name, columns[i]);
        }
    }

    public String getType() {
        return type;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public int getColumnType(int index) {
        return columns[index].type;
    }

    /**
     * HashMap keys are case-sensitive, so "ID" and "id" are different columns here.
     */
    public int getIndex(String colname)
            throws RecordException {
        ColMetaData c = colIndex.get(colname);
        if (c == null) {
            throw new RecordException("invalid column name:" + colname);
        } else {
            return c.index;
        }
    }

    public String getColumnName(int index) {
        return columns[index].name;
    }

    /**
     * Turns a JDBC type code into its name, e.g. 12 gives VARCHAR and 93 gives TIMESTAMP; codes
     * not listed give NONE.
     */
    public String typeString(int t) {
        switch (t) {
            case -7 :
                return "BIT";
            case -6 :
                return "TINYINT";
            case -5 :
                return "BIGINT";
            case -3 :
                return "VARBINARY";
            case -4 :
                return "LONGVARBINARY";
            case -2 :
                return "BINARY";
            case -1 :
                return "LONGVARCHAR";
            case 0 :
                return "NULL";
            case 1 :
                return "CHAR";
            case 2 :
                return "NUMERIC";
            case 3 :
                return "DECIMAL";
            case 4 :
                return "INTEGER";
            case 5 :
                return "SMALLINT";
            case 6 :
                return "FLOAT";
            case 7 :
                return "REAL";
            case 8 :
                return "DOUBLE";
            case 12 :
                return "VARCHAR";
            case 16 :
                return "BOOLEAN";
            case 1111 :
                return "OTHER";
            case 2000 :
                return "JAVA_OBJECT";
            case 2003 :
                return "ARRAY";
            case 2004 :
                return "BLOB";
            case 2005 :
                return "CLOB";

            case 93 :
                return "TIMESTAMP";
            case 92 :
                return "TIME";
            case 91 :
                return "DATE";
            default :
                return "NONE";
        }

    }

    /**
     * Maps a name back to the code typeString would name it with, ignoring case, so "integer"
     * gives 4 and "Varchar" gives 12.
     */
    public int typeInt(String t) {
        
        if (t.equalsIgnoreCase("ARRAY")) {
            return 2003;
        } else if (t.equalsIgnoreCase("BIGINT")) {
            return -5;
        } else if (t.equalsIgnoreCase("BINARY")) {
            return -2;
        } else if (t.equalsIgnoreCase("BIT")) {
            return -7;
        } else if (t.equalsIgnoreCase("BLOB")) {
            return 2004;
        } else if (t.equalsIgnoreCase("BOOLEAN")) {
            return 16;
        } else if (t.equalsIgnoreCase("CHAR")) {
            return 1;
        } else if (t.equalsIgnoreCase("CLOB")) {
            return 2005;
        } else if (t.equalsIgnoreCase("DATE")) {
            return 91;
        } else if (t.equalsIgnoreCase("DECIMAL")) {
            return 3;
        } else if (t.equalsIgnoreCase("DOUBLE")) {
            return 8;
        } else if (t.equalsIgnoreCase("FLOAT")) {
            return 6;
        } else if (t.equalsIgnoreCase("INTEGER")) {
            return 4;
        } else if (t.equalsIgnoreCase("JAVA_OBJECT")) {
            return 2000;
        } else if (t.equalsIgnoreCase("LONGVARBINARY")) {
            return -4;
        } else if (t.equalsIgnoreCase("LONGVARCHAR")) {
            return -1;
        } else if (t.equalsIgnoreCase("NUMERIC")) {
            return 2;
        } else if (t.equalsIgnoreCase("OTHER")) {
            return 1111;
        } else if (t.equalsIgnoreCase("NULL")) {
            return 0;
        } else if (t.equalsIgnoreCase("REAL")) {
            return 7;
        } else if (t.equalsIgnoreCase("SMALLINT")) {
            return 5;
        } else if (t.equalsIgnoreCase("TIME")) {
            return 92;
        } else if (t.equalsIgnoreCase("TIMESTAMP")) {
            return 93;
        } else if (t.equalsIgnoreCase("TINYINT")) {
            return -6;
        } else if (t.equalsIgnoreCase("VARBINARY")) {
            return -3;
        } else if (t.equalsIgnoreCase("VARCHAR")) {
            return 12;
        } else
            return -1;   
    }

    /**
     * Parses s for type code t: (4, "42") gives Integer 42, (1, "abc") gives Character 'a', and
     * text types return s itself. Codes without a parser, such as BIT, NUMERIC, the binary types
     * and ARRAY, BLOB or CLOB, give null. A malformed number throws NumberFormatException, and an
     * empty string for CHAR throws StringIndexOutOfBoundsException.
     */
    Object convertFromString(int t, String s) {
        switch (t) {
            case -7:
                return null;
            case -6:
                return Short.parseShort(s);
            case -5:
                return new Long(s);
            case -4:
                return null;
            case -3:
                return null;
            case -2:
                return null;
            case -1:
                return s;
            case 0:
                return null;
            case 1:
                return new Character(s.charAt(0));
            case 2:
                return null;
            case 3:
                return new BigDecimal(s);
            case 4:
                return Integer.parseInt(s);
            case 5:
                return Short.parseShort(s);
            case 6:
                return Float.parseFloat(s);
            case 7:
                return Double.parseDouble(s);
            case 8:
                return Double.parseDouble(s);
            case 12:
                return s;
            case 16:
                return new Boolean(s);
            case 1111:
                return s;
                //OTHER
            case 2000:
                return s;
                //JAVA_OBJECT
            case 91:
                // DATE text is parsed with the default locale's medium date style; a parse failure
                // prints the stack trace and yields null instead of throwing.
                try {
                    return new java.sql.Date(DateFormat.getDateInstance().parse(s).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            // TIME and TIMESTAMP use the JDBC escape formats hh:mm:ss and yyyy-mm-dd
            // hh:mm:ss[.f...]; other text throws IllegalArgumentException.
            case 92:
                return Time.valueOf(s);
            case 93:
                return Timestamp.valueOf(s);
            case 2003:
                return null;
                //ARRAY
            case 2004:
                return null;
                //BLOB
            case 2005:
                return null;
                //CLOB

            default :
                return null;
        }
    }

    /**
     * Gives a starting value for the column at index, chosen by its type: zero in the matching
     * wrapper type for numbers, "" for text, a space for CHAR, and null where no value is
     * supplied. DATE, TIME and TIMESTAMP take the current clock, so two calls return different
     * values.
     */
    Object getDefaultObject(int index) {
        int t = getColumnType(index);
        switch (t) {
            case -7:
                return null;
            case -6:
                return (short) 0;
            case -5:
                return new Long(0);
            case -4:
                return null;
            case -3:
                return null;
            case -2:
                return null;
            case -1:
                return "";
            case 0:
                return null;
            case 1:
                return new Character(' ');
            case 2:
                return null;
            case 3:
                return new BigDecimal(0);
            case 4:
                return 0;
            case 5:
                return (short) 0;
            case 6:
                return 0.0F;
            case 7:
                return 0.0;
            case 8:
                return 0.0;
            case 12:
                return "";
            case 16:
                return true;
            case 1111:
                return new Object();
                //OTHER
            case 2000:
                return new Object();
                //JAVA_OBJECT
            case 91:
                return new java.sql.Date(System.currentTimeMillis());
            case 92:
                return new Time(System.currentTimeMillis());
            case 93:
                return new Timestamp(System.currentTimeMillis());
            case 2003:
                return new Object[0];
                //ARRAY
            case 2004:
                return null;
                //BLOB
            case 2005:
                return null;
                //CLOB

            default :
                return null;
        }
    }

    int[] getPrimaryKeys() {
        return primaryKeys;
    }


    /**
     * Decides per type code whether a column raises useSerialization; codes not listed fall to the
     * default and count as needing it.
     */
    private boolean needSerialization(int t) {
        switch (t) {
            case -7 :
                return false;
            case -6 :
                return false;
            case -5 :
                return false;

            case 16 :
                return false;
            case 0 :
                return true;
            case 91 :
                return true;
            case 92 :
                return false;
            case 93 :
                return false;

            case 1 :
                return false;
            case 12 :
                return false;
            case -1 :
                return true;

            case 8 :
                return false;
            case 6 :
                return false;
            case 7 :
                return true;
            case 2 :
                return true;
            case 3 :
                return true;

            case 5 :
                return false;
            case 4 :
                return false;

                //binary type
            case -2 :
                return true;
            case -3 :
                return true;
            case -4 :
                return true;

                //advanced type
            case 2005 :
                return true;
            case 2004 :
                return true;
            case 2003 :
                return true;
            case 2000 :
                return true;
            case 1111 :
                return true;

            default :
                return true;
        }
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Stream order is flag, type name, column count, then index, name and type per column, then
        // key count and keys. It must mirror writeExternal.
        this.useSerialization = in.readBoolean();
        this.type = in.readUTF();
                
        int l = in.readInt();
        if (l == 0)
            return; 
        // A negative count from a corrupt stream stops here with IOException. Per column this
        // format reads index, name, type, unlike ColMetaData.read.
        checkLength(l);
        ArrayList<ColMetaData> cols = new ArrayList<ColMetaData>();
        for (int i = 0; i < l; i++) {
            int index = in.readInt();
            String name = in.readUTF();
            int type = in.readInt();
            ColMetaData cm = new ColMetaData(index, name, type);
            cols.add(cm);
            colIndex.put(name, cm);
        }
        columns = cols.toArray(new ColMetaData[cols.size()]);
        
        int pklen = in.readInt();
        // A zero count leaves primaryKeys unchanged, which is null on a freshly built object.
        if (pklen > 0) {
            primaryKeys = readInts(in, pklen);
        }
        MetaDataCatalog.getInstance().add(this);
    }

    /**
     * Only negative lengths fail; zero passes and yields empty results.
     */
    private static void checkLength(int len) throws IOException {
        if (len < 0) {
            throw new IOException("invalid length:" + len);
        }
    }

    /**
     * Reads len ints in stream order; a stream that ends early makes DataInput.readInt throw
     * EOFException.
     */
    private static int[] readInts(DataInput in, int len) throws IOException {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < len; i++) {
            list.add(in.readInt());
        }
        int[] values = new int[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i).intValue();
        }
        return values;
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out)
            throws IOException {
        
        // Field order must stay in step with readExternal. type and columns must be non-null here.
        out.writeBoolean(useSerialization);
        out.writeUTF(type);
        out.writeInt(columns.length);
        for (int i = 0; i < columns.length; i++) {
            out.writeInt(columns[i].index);
            out.writeUTF(columns[i].name);
            out.writeInt(columns[i].type);
        }
        
        // A null primaryKeys is written as count 0, which readExternal reads back as no keys.
        if (primaryKeys != null) {
            out.writeInt(primaryKeys.length);
            for (int i=0;i< primaryKeys.length; i++) {
                out.writeInt(primaryKeys[i]);
            }
        } else {
            out.writeInt(0);
        }
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.agent.soliddb.record.Replicable#read(java.io.DataInput)
	 */
	public void read(DataInput in) throws IOException {
        // Replicable layout: column count, each column as ColMetaData lays it out (index, type,
        // name), then the type name, the flag and the key count with keys. write below emits the
        // same order, and this layout differs from the Externalizable one, so the two stream forms
        // cannot be mixed.
        int len = in.readInt();
        checkLength(len);
        ArrayList<ColMetaData> cols = new ArrayList<ColMetaData>();
        for (int i=0; i< len; i++) { 
            ColMetaData cm = new ColMetaData();
            cm.read(in);
            cols.add(cm);
            colIndex.put(cm.name, cm);
        }
        columns = cols.toArray(new ColMetaData[cols.size()]);
        
        type = in.readUTF();
        useSerialization = in.readBoolean();
        
        int pklen = in.readInt();
        if (pklen > 0) {
            primaryKeys = readInts(in, pklen);
        }
        // Registers only after all fields, keys included, are read.
        MetaDataCatalog.getInstance().add(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.soliddb.record.Replicable#write(java.io.DataOutput)
	 */
	public void write(DataOutput out) throws IOException {
        // Requires columns and type to be non-null, as writeUTF cannot write a null string.
        out.writeInt(columns.length);
        for (int i=0; i< columns.length; i++) {
            columns[i].write(out);
        }

        out.writeUTF(type);
        out.writeBoolean(useSerialization);
        if (primaryKeys != null) {
            out.writeInt(primaryKeys.length);
            for (int i=0; i< primaryKeys.length; i++) {
                out.writeInt(primaryKeys[i]);
            }
        } else {
            out.writeInt(0);
        }
	}

    /**
     * Builds text like ORDERS[ID:INTEGER,NAME:VARCHAR,/pk=(ID,)] for two columns keyed on ID, each
     * entry keeping its trailing comma. Key positions index into columns, so every key must be a
     * valid column position.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(type);
        sb.append('[');
        for (int i=0; i < columns.length; i++) {
            String t = typeString(columns[i].type);
            String n = columns[i].name;
            sb.append(n);
            sb.append(':');
            sb.append(t);
            sb.append(',');
        }
        sb.append("/pk=(");
        if (primaryKeys != null) {
            for (int i=0; i < primaryKeys.length; i++) {
                sb.append(columns[primaryKeys[i]].name);
                sb.append(',');
            }
        }
        sb.append(")]");
        return sb.toString();
    }
}
