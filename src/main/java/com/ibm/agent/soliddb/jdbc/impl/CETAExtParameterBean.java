/*
 * Extends the parameter record with the extra arguments that the longer PreparedStatement setter
 * overloads need: stream length, Calendar, SQL type name, target SQL type and scale.
 * setToPreparedStatement applies the kinds that use these fields itself and passes every other
 * kind to the parent. Serialization writes the parent's three fields in the parent's order, then
 * the extra fields, so readExternal must read them in exactly this sequence.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class CETAExtParameterBean
  extends CETAParameterBean
{
  /**
   * Defaults are length 0 and -1 for targetSqlType and scale, meaning not set.
   */
  int length = 0;
  Calendar cal = null;
  String typeName = null;
  int targetSqlType = -1;
  int scale = -1;
  
  public int getScale()
  {
    return scale;
  }
  
  /**
   * Unboxes its argument, so a null Integer throws NullPointerException; setTargetSqlType behaves
   * the same way.
   */
  public void setScale(Integer scale)
  {
    this.scale = scale.intValue();
  }
  
  public int getTargetSqlType()
  {
    return targetSqlType;
  }
  
  public void setTargetSqlType(Integer targetSqlType)
  {
    this.targetSqlType = targetSqlType.intValue();
  }
  
  public String getTypeName()
  {
    return typeName;
  }
  
  public void setTypeName(String typeName)
  {
    this.typeName = typeName;
  }
  
  public Calendar getCal()
  {
    return cal;
  }
  
  public void setCal(Calendar cal)
  {
    this.cal = cal;
  }
  
  /**
   * Returns the length boxed as an Integer.
   */
  public Object getLength()
  {
    return Integer.valueOf(length);
  }
  
  public void setLength(int length)
  {
    this.length = length;
  }
  
  public void setToPreparedStatement(PreparedStatement stmt, int i)
    throws SQLException
  {
    switch (paraType)
    {
    case BIGDICIMAL: 
    case BLOB: 
    case BOOLEAN: 
    case BYTE: 
    case BYTES: 
    case CLOB: 
    case DATE: 
    case DOUBLE: 
    case FLOAT: 
    case INT: 
    case LONG: 
    case OBJECT: 
    case REF: 
    case SHORT: 
    case STRING: 
    case TIME: 
    case TIMESTAMP: 
    case URL:
    // Kinds the parent handles, and any unknown code, go to the parent's switch; for an unknown
    // code that switch sets nothing.
    default: 
      super.setToPreparedStatement(stmt, i);
      break;
    case ASCIISTREAM: 
      // Uses the int-length overload; the stream is passed to the driver, not read here.
      stmt.setAsciiStream(i, (InputStream)paraValue, length);
      break;
    case BINARYSTREAM: 
      stmt.setBinaryStream(i, (InputStream)paraValue, length);
      break;
    case CHARACTERSTREAM: 
      stmt.setCharacterStream(i, (Reader)paraValue, length);
      break;
    case DATE_CAL: 
      stmt.setDate(i, (Date)paraValue, cal);
      break;
    case TIME_CAL: 
      stmt.setTime(i, (Time)paraValue, cal);
      break;
    case TIMESTAMP_CAL: 
      stmt.setTimestamp(i, (Timestamp)paraValue, cal);
      break;
    case UNICODESTREAM: 
      stmt.setUnicodeStream(i, (InputStream)paraValue, length);
      break;
    case NULL_TYPENAME: 
      stmt.setNull(i, targetSqlType, typeName);
      break;
    case NULL: 
      stmt.setNull(i, targetSqlType);
      break;
    case OBJECT_TARGETSQLTYPE: 
      stmt.setObject(i, paraValue, targetSqlType);
      break;
    case OBJECT_TARGETSQLTYPE_SCALE: 
      stmt.setObject(i, paraValue, targetSqlType, scale);
    }
  }
  
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    paraIndex = in.readInt();
    paraType = in.readInt();
    paraValue = in.readObject();
    // The "#NULL#" marker written for a null value is turned back into null; the Calendar and type
    // name below follow the same rule.
    if ("#NULL#".equals(paraValue)) {
      paraValue = null;
    }
    length = in.readInt();
    Object o = in.readObject();
    if ("#NULL#".equals(o)) {
      cal = null;
    } else {
      cal = ((Calendar)o);
    }
    // typeName goes through writeUTF rather than writeObject, and writeUTF cannot take null, so
    // the marker string stands in for it.
    String s = in.readUTF();
    if ("#NULL#".equals(s)) {
      typeName = null;
    } else {
      typeName = s;
    }
    targetSqlType = in.readInt();
    scale = in.readInt();
  }
  
  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    out.writeInt(paraIndex);
    out.writeInt(paraType);
    if (paraValue == null) {
      out.writeObject("#NULL#");
    } else {
      out.writeObject(paraValue);
    }
    out.writeInt(length);
    if (cal == null) {
      out.writeObject("#NULL#");
    } else {
      out.writeObject(cal);
    }
    if (typeName == null) {
      out.writeUTF("#NULL#");
    } else {
      out.writeUTF(typeName);
    }
    out.writeInt(targetSqlType);
    out.writeInt(scale);
  }
}
