/*
 * Maps SolidDB column type names to JDBC-style type names by pairing two parallel arrays when the
 * class loads. The static block fills map from DBTypes[i] to JDBCTypes[i]. It also stores each DB
 * type split on spaces, e.g. "DOUBLE PRECISION" as {"DOUBLE","PRECISION"}, so multi-word types can
 * be matched token by token.
 */
package com.ibm.agent.tool.solid;

import java.util.ArrayList;
import java.util.HashMap;

public class Types {

    /*
     * Data Types for DB
     */
        
    static final String[] DBTypes = {
        "BIGINT", "BINARY", "BLOB", "CHAR", "CHARACTER LARGE OBJECT", 
        "CHAR LARGE OBJECT", "CLOB", "DATE", "DECIMAL", "DOUBLE PRECISION", 
        "FLOAT", "INT", "INTEGER", "LONG NATIONAL VARCHAR", "LONG VARBINARY", 
        "LONG VARCHAR", "LONG WVARCHAR", "NCHAR LARGE OBJECT", "NUMERIC", 
        "NATIONAL CHAR", "NATIONAL CHARACTER", "NATIONAL VARCHAR", "NCHAR", 
        "NCHAR VARYING", "NCLOB", "NVARCHAR", "REAL", 
        "SMALLINT", "TIME", "TIMESTAMP", "TINYINT", "VARBINARY",
        "VARCHAR", "WCHAR", "WVARCHAR"
    };
    
    /*
     * Data Types for Java, in the same order as DBTypes
     */
            
    static final String[] JDBCTypes = {
    	"LONG", "BYTES", "BLOB", "CHAR", "CLOB",
    	"CLOB", "CLOB", "DATE", "DECIMAL", "DOUBLE",
    	"FLOAT", "INT", "INT", "STRING", "BYTES",
    	"STRING", "STRING", "CLOB", "DOUBLE", "CHAR",
    	"CHAR", "STRING", "CHAR", "CHAR", "CLOB",
    	"STRING", "DOUBLE", "SHORT", "TIME", "TIMESTAMP",
    	"SHORT", "BLOB", "STRING", "CHAR", "STRING"
    };

    /**
     * Lookups are exact and case-sensitive, so dbToJava returns null for any name not spelled as
     * in DBTypes, such as "int".
     */
    static final HashMap<String, String> map = new HashMap<String, String>();
    
    /*
     * Array list which contains the arrays splitted by a space of DBTypes. 
     */
    static final ArrayList<String[]> splitDataTypes = new ArrayList<String[]>();
    
    static{
		// Both arrays must keep the same length and order; a shorter JDBCTypes would throw during
		// class initialisation.
		for(int i=0; i<DBTypes.length; i++){
			map.put(DBTypes[i], JDBCTypes[i]);
			String[] s = DBTypes[i].split(" ");
			splitDataTypes.add(s);
		}
    }
	
	public static String dbToJava(String type){
		return map.get(type);
	}
	
	/**
	 * Returns the internal array itself, so a caller that changes it changes what every later
	 * caller sees.
	 */
	public static String[] getDBTypes(){
		return DBTypes;
	}
	
	public static ArrayList<String[]> getSplitDBDataTypes(){
		return splitDataTypes;
	}
}
