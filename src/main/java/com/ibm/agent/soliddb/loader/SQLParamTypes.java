/*
 * Maps SQL parameter type names to integer type codes and back. intValue matches a name ignoring
 * case and returns -1 for any name it does not know. toString turns a code back into its lowercase
 * name and throws for any other code. SQLStatementHelper switches on these codes to choose the
 * JDBC setter, the getter and the string parser for a value.
 */
package com.ibm.agent.soliddb.loader;

public class SQLParamTypes {

	/**
	 * Names of the system parameters, whose values come from the system at run time rather than
	 * from columns or earlier results.
	 */
	public static final String SYSPARAM_UPDATETIME = "UPDATETIME";
	public static final String SYSPARAM_LOADTIME = "LOADTIME";
	public static final String SYSPARAM_CURRENTTIME = "CURRENTTIME";
	public static final String SYSPARAM_LOGCLEARTIME = "LOGCLEARTIME";

	// datatypes
	public static final String BIGINT = "bigint";
	public static final String BLOB = "blob";
	public static final String BOOLEAN = "boolean";
	public static final String BYTE = "byte";
	public static final String BYTES = "bytes";
	public static final String CHAR = "char";
	public static final String CLOB = "clob";
	public static final String DATE = "date";
	public static final String DECIMAL = "decimal";
	public static final String DOUBLE = "double";
	public static final String FLOAT = "float";
	public static final String INT = "int";
	public static final String SHORT = "short";
	public static final String LONG = "long";
	public static final String STRING = "string";
	public static final String TIME = "time";
	public static final String TIMESTAMP = "timestamp";
	public static final String OBJECT = "object";
	// ENUM has no type code
	public static final String ENUM = "enum";

	/**
	 * Codes run from 2000 to 2017 with no gaps, and DECIMAL, CHAR and OBJECT come after TIMESTAMP.
	 * A new type needs an unused code and a case in intValue, in toString and in each switch of
	 * SQLStatementHelper.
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
	public static final int _DECIMAL = 2015;
	public static final int _CHAR = 2016;
	public static final int _OBJECT = 2017;

	/**
	 * The match ignores case, so "BigInt" gives 2000. An unmatched name such as "enum" or
	 * "varchar" gives -1 rather than an exception. A null type throws NullPointerException.
	 */
	public static int intValue(String type) {
		if (type.equalsIgnoreCase(BIGINT)) {
			return _BIGINT;
		} else if (type.equalsIgnoreCase(BLOB)) {
			return _BLOB;
		} else if (type.equalsIgnoreCase(BOOLEAN)) {
			return _BOOLEAN;
		} else if (type.equalsIgnoreCase(BYTE)) {
			return _BYTE;
		} else if (type.equalsIgnoreCase(BYTES)) {
			return _BYTES;
		} else if (type.equalsIgnoreCase(CHAR)) {
			return _CHAR;
		} else if (type.equalsIgnoreCase(CLOB)) {
			return _CLOB;
		} else if (type.equalsIgnoreCase(DATE)) {
			return _DATE;
		} else if (type.equalsIgnoreCase(DOUBLE)) {
			return _DOUBLE;
		} else if (type.equalsIgnoreCase(DECIMAL)) {
			return _DECIMAL;
		} else if (type.equalsIgnoreCase(FLOAT)) {
			return _FLOAT;
		} else if (type.equalsIgnoreCase(INT)) {
			return _INT;
		} else if (type.equalsIgnoreCase(SHORT)) {
			return _SHORT;
		} else if (type.equalsIgnoreCase(LONG)) {
			return _LONG;
		} else if (type.equalsIgnoreCase(STRING)) {
			return _STRING;
		} else if (type.equalsIgnoreCase(TIME)) {
			return _TIME;
		} else if (type.equalsIgnoreCase(TIMESTAMP)) {
			return _TIMESTAMP;
		} else if (type.equalsIgnoreCase(OBJECT)) {
			return _OBJECT;
		}
		else
			return -1;
	}

	/**
	 * Returns the lowercase constant whatever case the name was parsed from, so
	 * toString(intValue("INT")) gives "int". A -1 from intValue lands in default and throws.
	 */
	public static String toString(int type) {
		switch (type) {
		case _BIGINT:
			return BIGINT;
		case _BLOB:
			return BLOB;
		case _BOOLEAN:
			return BOOLEAN;
		case _BYTE:
			return BYTE;
		case _BYTES:
			return BYTES;
		case _CHAR:
			return CHAR;
		case _CLOB:
			return CLOB;
		case _DATE:
			return DATE;
		case _DOUBLE:
			return DOUBLE;
		case _DECIMAL:
			return DECIMAL;
		case _FLOAT:
			return FLOAT;
		case _INT:
			return INT;
		case _SHORT:
			return SHORT;
		case _LONG:
			return LONG;
		case _STRING:
			return STRING;
		case _TIME:
			return TIME;
		case _TIMESTAMP:
			return TIMESTAMP;
		case _OBJECT:
			return OBJECT;
		default:
			throw new IllegalArgumentException("Unkonwn type: " + type);
		}
	}
}
