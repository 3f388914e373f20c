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

/**
 * Adds the extra arguments that some setter overloads need: stream length, calendar, type name,
 * target SQL type and scale. All other codes go to the base class.
 */
public class CETAExtParameterBean
  extends CETAParameterBean
{
  int length = 0;
  Calendar cal = null;
  String typeName = null;
  int targetSqlType = -1;
  int scale = -1;
  
  public int getScale()
  {
    return scale;
  }
  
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
    // Every label before default falls through to the base class. Only the codes below are handled
    // here.
    switch (paraType)
    {
    case 300: 
    case 500: 
    case 600: 
    case 700: 
    case 800: 
    case 1000: 
    case 1100: 
    case 1300: 
    case 1400: 
    case 1500: 
    case 1600: 
    case 1900: 
    case 2200: 
    case 2300: 
    case 2400: 
    case 2500: 
    case 2700: 
    case 2900:
    default: 
      super.setToPreparedStatement(stmt, i);
      break;
    case 200: 
      // Passes length exactly as set, and it is 0 if setLength was never called.
      stmt.setAsciiStream(i, (InputStream)paraValue, length);
      break;
    case 400: 
      stmt.setBinaryStream(i, (InputStream)paraValue, length);
      break;
    case 900: 
      stmt.setCharacterStream(i, (Reader)paraValue, length);
      break;
    case 1200: 
      stmt.setDate(i, (Date)paraValue, cal);
      break;
    case 2600: 
      stmt.setTime(i, (Time)paraValue, cal);
      break;
    case 2800: 
      stmt.setTimestamp(i, (Timestamp)paraValue, cal);
      break;
    case 3000: 
      stmt.setUnicodeStream(i, (InputStream)paraValue, length);
      break;
    case 1800: 
      // targetSqlType is -1 and typeName is null unless they were set.
      stmt.setNull(i, targetSqlType, typeName);
      break;
    case 1700: 
      stmt.setNull(i, targetSqlType);
      break;
    case 2000: 
      stmt.setObject(i, paraValue, targetSqlType);
      break;
    case 2100: 
      stmt.setObject(i, paraValue, targetSqlType, scale);
    }
  }
  
  /**
   * Reads in exactly the order writeExternal writes: the base fields first, then this class's
   * fields.
   */
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    paraIndex = in.readInt();
    paraType = in.readInt();
    paraValue = in.readObject();
    // A value that really is the string "#NULL#" also reads back as null.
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
    // writeUTF cannot carry null, so the marker stands for it. A real type name of "#NULL#" reads
    // back as null.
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
