/*
 * Maps between the text names of supported record field types and integer codes 2000 to 2016, in
 * both directions. intValue turns a name into its code and gives -1 for an unknown name. toString
 * turns a code back into its name and throws for an unknown code. Each name has exactly one code,
 * listed in the same order in both tables.
 */
package com.ibm.agent;

/**
 * All Record types that are supporeted.
 */
public class RecordTypes {
  /**
   * Every name is lowercase except RELATION. intValue compares ignoring case, so "relation" still
   * matches it.
   */
  public static final String BIGINT = "bigint";
  public static final String BLOB = "blob";
  public static final String BOOLEAN = "boolean";
  public static final String BYTE = "byte";
  public static final String BYTES = "bytes";
  public static final String CLOB = "clob";
  public static final String DATE = "date";
  public static final String DOUBLE = "double";
  public static final String FLOAT = "float";
  public static final String INT = "int";
  public static final String SHORT = "short";
  public static final String LONG = "long";
  public static final String STRING = "string";
  public static final String TIME = "time";
  public static final String TIMESTAMP = "timestamp";
  public static final String RELATION = "RELATION";
  public static final String OBJECT = "object";
  
  /**
   * The codes run one after another, from 2000 for bigint to 2016 for object. They must stay
   * distinct compile-time constants because toString uses them as switch labels.
   */
  public static final int _BIGINT = 2000;
  public static final int _BLOB = 2001;
  public static final int _BOOLEAN = 2002;
  public static final int _BYTE = 2003;
  public static final int _BYTES = 2004;
  public static final int _CLOB = 2005;
  public static final int _DATE = 2006;
  public static final int _DOUBLE = 2007;
  public static final int _FLOAT = 2008;
  public static final int _INT = 2009;
  public static final int _SHORT = 2010;
  public static final int _LONG = 2011;
  public static final int _STRING = 2012;
  public static final int _TIME = 2013;
  public static final int _TIMESTAMP = 2014;
  public static final int _RELATION = 2015;
  public static final int _OBJECT = 2016;
  
  /**
   * Tests each name in turn, ignoring case, so "TimeStamp" gives 2014. An unmatched name gives -1
   * instead of throwing. A null type throws NullPointerException at the first test.
   */
  public static int intValue(String type) {
    if (type.equalsIgnoreCase(BIGINT)) return _BIGINT;
    else if (type.equalsIgnoreCase(BLOB)) return _BLOB;
    else if (type.equalsIgnoreCase(BOOLEAN)) return _BOOLEAN;
    else if (type.equalsIgnoreCase(BYTE)) return _BYTE;
    else if (type.equalsIgnoreCase(BYTES)) return _BYTES;
    else if (type.equalsIgnoreCase(CLOB)) return _CLOB;
    else if (type.equalsIgnoreCase(DATE)) return _DATE;
    else if (type.equalsIgnoreCase(DOUBLE)) return _DOUBLE;
    else if (type.equalsIgnoreCase(FLOAT)) return _FLOAT;
    else if (type.equalsIgnoreCase(INT)) return _INT;
    else if (type.equalsIgnoreCase(SHORT)) return _SHORT;
    else if (type.equalsIgnoreCase(LONG)) return _LONG;
    else if (type.equalsIgnoreCase(STRING)) return _STRING;
    else if (type.equalsIgnoreCase(TIME)) return _TIME;
    else if (type.equalsIgnoreCase(TIMESTAMP)) return _TIMESTAMP;    
    else if (type.equalsIgnoreCase(RELATION)) return _RELATION;
    else if (type.equalsIgnoreCase(OBJECT)) return _OBJECT;
    else return -1;
  }
  
  /**
   * Returns the name exactly as declared, so intValue("INT") is 2009 and toString(2009) is "int".
   * Any code outside 2000–2016, including the -1 from intValue, throws IllegalArgumentException.
   */
  public static String toString(int type) {
    switch (type) {
      case _BIGINT: return BIGINT;
      case _BLOB: return BLOB;
      case _BOOLEAN: return BOOLEAN;
      case _BYTE: return BYTE;
      case _BYTES: return BYTES;
      case _CLOB: return CLOB;
      case _DATE: return DATE;
      case _DOUBLE: return DOUBLE;
      case _FLOAT: return FLOAT;
      case _INT: return INT;
      case _SHORT: return SHORT;
      case _LONG: return LONG;
      case _STRING: return STRING;
      case _TIME: return TIME;
      case _TIMESTAMP: return TIMESTAMP;
      case _RELATION: return RELATION;
      case _OBJECT: return OBJECT;
      default: 
        throw new IllegalArgumentException("Unkonwn type: " + type);
    }
  }
}
