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

/**
 * One PreparedStatement parameter: an index, a type code that selects the setter, and a value.
 * Externalizable, so it relies on the implicit public no-arg constructor.
 */
public class CETAParameterBean
  implements Externalizable
{
  /**
   * The codes are written as raw ints by writeExternal. Renumbering one changes what previously
   * serialized beans mean.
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
   * Written in place of a null value. Any value equal to this string reads back as null.
   */
  static final String NULL_VALUE = "#NULL#";
  /**
   * -1 means the field has not been set.
   */
  protected int paraIndex = -1;
  protected int paraType = -1;
  protected Object paraValue = null;
  
  public int getParaIndex()
  {
    return paraIndex;
  }
  
  /**
   * Unboxes the argument, so a null Integer throws NullPointerException.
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
  
  public void setToPreparedStatement(PreparedStatement stmt, int i)
    throws SQLException
  {
    // The codes in this group, and any unknown code, set nothing here. CETAExtParameterBean
    // handles the grouped codes.
    switch (paraType)
    {
    case 900: 
    case 1200: 
    case 1700: 
    case 1800: 
    case 2000: 
    case 2100: 
    case 2600: 
    case 2800: 
    case 3000: 
    default: 
      break;
    case 100: 
      stmt.setArray(i, (Array)paraValue);
      break;
    case 300: 
      stmt.setBigDecimal(i, (BigDecimal)paraValue);
      break;
    case 500: 
      stmt.setBlob(i, (Blob)paraValue);
      break;
    case 600: 
      // The primitive setters unbox paraValue, so a null value under these codes throws
      // NullPointerException.
      stmt.setBoolean(i, ((Boolean)paraValue).booleanValue());
      break;
    case 700: 
      stmt.setByte(i, ((Byte)paraValue).byteValue());
      break;
    case 800: 
      stmt.setBytes(i, (byte[])paraValue);
      break;
    case 1000: 
      stmt.setClob(i, (Clob)paraValue);
      break;
    case 1100: 
      stmt.setDate(i, (Date)paraValue);
      break;
    case 1300: 
      stmt.setDouble(i, ((Double)paraValue).doubleValue());
      break;
    case 1400: 
      stmt.setFloat(i, ((Float)paraValue).floatValue());
      break;
    case 1500: 
      stmt.setInt(i, ((Integer)paraValue).intValue());
      break;
    case 1600: 
      stmt.setLong(i, ((Long)paraValue).longValue());
      break;
    case 1900: 
      stmt.setObject(i, paraValue);
      break;
    case 2200: 
      stmt.setRef(i, (Ref)paraValue);
      break;
    case 2300: 
      stmt.setShort(i, ((Short)paraValue).shortValue());
      break;
    case 2400: 
      stmt.setString(i, (String)paraValue);
      break;
    case 2500: 
      stmt.setTime(i, (Time)paraValue);
      break;
    case 2700: 
      stmt.setTimestamp(i, (Timestamp)paraValue);
      break;
    case 2900: 
      stmt.setURL(i, (URL)paraValue);
    }
  }
  
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    paraIndex = in.readInt();
    paraType = in.readInt();
    paraValue = in.readObject();
    if ("#NULL#".equals(paraValue)) {
      paraValue = null;
    }
  }
  
  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    // This field order is the serialized layout. readExternal reads it in the same order, and the
    // subclass appends its fields after it.
    out.writeInt(paraIndex);
    out.writeInt(paraType);
    if (paraValue == null) {
      out.writeObject("#NULL#");
    } else {
      out.writeObject(paraValue);
    }
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer("PB:");
    sb.append(typeToString(paraType));
    sb.append(":");
    sb.append(paraValue);
    return sb.toString();
  }
  
  /**
   * Readable name for logging; any unlisted code gives "unknown".
   */
  static String typeToString(int t)
  {
    switch (t)
    {
    case 100: 
      return "Array";
    case 200: 
      return "AsciiStream";
    case 300: 
      return "BigDecimal";
    case 400: 
      return "BinaryStream";
    case 500: 
      return "Blob";
    case 600: 
      return "Boolean";
    case 700: 
      return "Byte";
    case 800: 
      return "Bytes";
    case 900: 
      return "CharacterStream";
    case 1000: 
      return "Clob";
    case 1100: 
      return "Date";
    case 1200: 
      return "DateCal";
    case 1300: 
      return "Double";
    case 1400: 
      return "Float";
    case 1500: 
      return "Int";
    case 1600: 
      return "Long";
    case 1700: 
      return "Null";
    case 1800: 
      return "NullTypeName";
    case 1900: 
      return "Object";
    case 2000: 
      return "ObjectTargetSqlType";
    case 2100: 
      return "ObjectTargetSqlTypeScale";
    case 2200: 
      return "Ref";
    case 2300: 
      return "Short";
    case 2400: 
      return "String";
    case 2500: 
      return "Time";
    case 2600: 
      return "TimeCal";
    case 2700: 
      return "Timestamp";
    case 2800: 
      return "TimestampCal";
    case 2900: 
      return "Url";
    case 3000: 
      return "UniCodeStream";
    }
    return "unknown";
  }
}
