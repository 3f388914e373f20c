/*
 * Records one PreparedStatement parameter as an index, a kind code and a value, so the set call
 * can be serialized and replayed against a statement. setToPreparedStatement picks the typed
 * setter from the kind code and casts the value to that setter's type. Kinds that need extra
 * arguments are handled by CETAExtParameterBean. writeExternal and readExternal carry the three
 * fields in the order index, kind, value, with the "#NULL#" marker written in place of a null
 * value.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class CETAParameterBean
  implements Externalizable
{
  /**
   * One kind code per setter variant; the codes go into the serialized form, so changing a number
   * would make an already written bean read back as a different kind.
   */
  static final int ARRAY = 100;
  static final int ASCIISTREAM = 200;
  static final int BIGDICIMAL = 300;
  static final int BINARYSTREAM = 400;
  static final int BLOB = 500;
  static final int BOOLEAN = 600;
  static final int BYTE = 700;
  static final int BYTES = 800;
  static final int CHARACTERSTREAM = 900;
  static final int CLOB = 1000;
  static final int DATE = 1100;
  static final int DATE_CAL = 1200;
  static final int DOUBLE = 1300;
  static final int FLOAT = 1400;
  static final int INT = 1500;
  static final int LONG = 1600;
  static final int NULL = 1700;
  static final int NULL_TYPENAME = 1800;
  static final int OBJECT = 1900;
  static final int OBJECT_TARGETSQLTYPE = 2000;
  static final int OBJECT_TARGETSQLTYPE_SCALE = 2100;
  static final int REF = 2200;
  static final int SHORT = 2300;
  static final int STRING = 2400;
  static final int TIME = 2500;
  static final int TIME_CAL = 2600;
  static final int TIMESTAMP = 2700;
  static final int TIMESTAMP_CAL = 2800;
  static final int URL = 2900;
  static final int UNICODESTREAM = 3000;
  /**
   * Written in place of a null value, and by the subclass in place of a null Calendar or type
   * name.
   */
  static final String NULL_VALUE = "#NULL#";
  /**
   * -1 marks a field that has not been set.
   */
  protected int paraIndex = -1;
  protected int paraType = -1;
  protected Object paraValue = null;
  
  public int getParaIndex()
  {
    return paraIndex;
  }
  
  /**
   * Unboxes its argument, so a null Integer throws NullPointerException.
   */
  public void setParaIndex(Integer paraIndex)
  {
    this.paraIndex = paraIndex.intValue();
  }
  
  public int getParaType()
  {
    return paraType;
  }
  
  public void setParaType(int paraType)
  {
    this.paraType = paraType;
  }
  
  public Object getParaValue()
  {
    return paraValue;
  }
  
  public void setParaValue(Object paraValue)
  {
    this.paraValue = paraValue;
  }
  
  /**
   * The parameter position used is the argument i, not paraIndex, so the caller decides where the
   * value goes.
   */
  public void setToPreparedStatement(PreparedStatement stmt, int i)
    throws SQLException
  {
    switch (paraType)
    {
    case CHARACTERSTREAM: 
    case DATE_CAL: 
    case NULL: 
    case NULL_TYPENAME: 
    case OBJECT_TARGETSQLTYPE: 
    case OBJECT_TARGETSQLTYPE_SCALE: 
    case TIME_CAL: 
    case TIMESTAMP_CAL: 
    case UNICODESTREAM: 
    // These kinds need a length, Calendar, target type or type name that this class lacks, so here
    // they set nothing; ASCIISTREAM, BINARYSTREAM and unknown codes also reach default and set
    // nothing.
    default: 
      break;
    case ARRAY: 
      stmt.setArray(i, (Array)paraValue);
      break;
    case BIGDICIMAL: 
      stmt.setBigDecimal(i, (BigDecimal)paraValue);
      break;
    case BLOB: 
      stmt.setBlob(i, (Blob)paraValue);
      break;
    case BOOLEAN: 
      // The primitive setters unbox the value, so a null value for BOOLEAN, BYTE, DOUBLE, FLOAT,
      // INT, LONG or SHORT throws NullPointerException; a SQL NULL goes through the NULL kind
      // instead.
      stmt.setBoolean(i, ((Boolean)paraValue).booleanValue());
      break;
    case BYTE: 
      stmt.setByte(i, ((Byte)paraValue).byteValue());
      break;
    case BYTES: 
      stmt.setBytes(i, (byte[])paraValue);
      break;
    case CLOB: 
      stmt.setClob(i, (Clob)paraValue);
      break;
    case DATE: 
      stmt.setDate(i, (Date)paraValue);
      break;
    case DOUBLE: 
      stmt.setDouble(i, ((Double)paraValue).doubleValue());
      break;
    case FLOAT: 
      stmt.setFloat(i, ((Float)paraValue).floatValue());
      break;
    case INT: 
      stmt.setInt(i, ((Integer)paraValue).intValue());
      break;
    case LONG: 
      stmt.setLong(i, ((Long)paraValue).longValue());
      break;
    case OBJECT: 
      stmt.setObject(i, paraValue);
      break;
    case REF: 
      stmt.setRef(i, (Ref)paraValue);
      break;
    case SHORT: 
      stmt.setShort(i, ((Short)paraValue).shortValue());
      break;
    case STRING: 
      stmt.setString(i, (String)paraValue);
      break;
    case TIME: 
      stmt.setTime(i, (Time)paraValue);
      break;
    case TIMESTAMP: 
      stmt.setTimestamp(i, (Timestamp)paraValue);
      break;
    case URL: 
      stmt.setURL(i, (URL)paraValue);
    }
  }
  
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    paraIndex = in.readInt();
    paraType = in.readInt();
    // A value equal to the marker comes back as null, which also applies to a String parameter
    // whose value is exactly "#NULL#".
    paraValue = in.readObject();
    if ("#NULL#".equals(paraValue)) {
      paraValue = null;
    }
  }
  
  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    out.writeInt(paraIndex);
    out.writeInt(paraType);
    if (paraValue == null) {
      out.writeObject("#NULL#");
    } else {
      // ObjectOutput.writeObject needs a serializable value; with an object stream, other values
      // throw NotSerializableException.
      out.writeObject(paraValue);
    }
  }
  
  public String toString()
  {
    // Example: kind INT with value 5 gives "PB:Int:5"; a null value prints as "null".
    StringBuffer sb = new StringBuffer("PB:");
    sb.append(typeToString(paraType));
    sb.append(":");
    sb.append(paraValue);
    return sb.toString();
  }
  
  static String typeToString(int t)
  {
    switch (t)
    {
    case ARRAY: 
      return "Array";
    case ASCIISTREAM: 
      return "AsciiStream";
    case BIGDICIMAL: 
      return "BigDecimal";
    case BINARYSTREAM: 
      return "BinaryStream";
    case BLOB: 
      return "Blob";
    case BOOLEAN: 
      return "Boolean";
    case BYTE: 
      return "Byte";
    case BYTES: 
      return "Bytes";
    case CHARACTERSTREAM: 
      return "CharacterStream";
    case CLOB: 
      return "Clob";
    case DATE: 
      return "Date";
    case DATE_CAL: 
      return "DateCal";
    case DOUBLE: 
      return "Double";
    case FLOAT: 
      return "Float";
    case INT: 
      return "Int";
    case LONG: 
      return "Long";
    case NULL: 
      return "Null";
    case NULL_TYPENAME: 
      return "NullTypeName";
    case OBJECT: 
      return "Object";
    case OBJECT_TARGETSQLTYPE: 
      return "ObjectTargetSqlType";
    case OBJECT_TARGETSQLTYPE_SCALE: 
      return "ObjectTargetSqlTypeScale";
    case REF: 
      return "Ref";
    case SHORT: 
      return "Short";
    case STRING: 
      return "String";
    case TIME: 
      return "Time";
    case TIME_CAL: 
      return "TimeCal";
    case TIMESTAMP: 
      return "Timestamp";
    case TIMESTAMP_CAL: 
      return "TimestampCal";
    case URL: 
      return "Url";
    case UNICODESTREAM: 
      return "UniCodeStream";
    }
    // Codes outside the table, including the unset -1, give "unknown".
    return "unknown";
  }
}
