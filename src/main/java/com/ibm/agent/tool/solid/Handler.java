/*
 * Base for the statement handlers. It holds the TriggerGenerator that handlers read settings from
 * and store table definitions in, which must be set before handle is called. Tokenizing is
 * delegated to StatementParser, and a declared SQL type is mapped to a database type name.
 */
package com.ibm.agent.tool.solid;

import java.util.ArrayList;

public abstract class Handler {
	
	TriggerGenerator generator;
	
	void setTriggerGenerator(TriggerGenerator gen) {
		generator = gen;
	}
	
	abstract void handle(String stmt) throws Exception;
	
	ArrayList<String> getTokens(String token) {
		return StatementParser.getTokens(token);
	}

	String[] getFirstToken(String text, char[] sep) {
		return StatementParser.getFirstToken(text, sep);
	}
	
	/**
	 * The upper-cased words of s are compared, as a prefix, with each split type from Types in
	 * list order. The first match returns the entry at the same index in getDBTypes, so the order
	 * of Types decides between overlapping types. An unknown type prints a warning and is returned
	 * unchanged.
	 */
	String getDataType(String s) {
		String[] ss = s.split(" ");
		ArrayList<String> token = new ArrayList<String>();
		for( int i = 0; i < ss.length; i++ ) {
			String s2 = ss[i].trim().toUpperCase();
			token.add(s2);
		}
		ArrayList<String[]> dbTypes = Types.getSplitDBDataTypes();
		for( int i = 0; i < dbTypes.size(); i++ ) {
			String[] type = dbTypes.get(i);
			if( type.length <= token.size() ) {
				boolean same = true;
				for( int j = 0; j < type.length; j++ ) {
					String t = token.get(j);
					if( ! t.equalsIgnoreCase( type[j] ) ) {
						same = false;
						break;
					}
				}
				if( same ) {
					String[] dbt = Types.getDBTypes();
					return dbt[i];
				}
			}
		}
        System.out.println("Warning: \"" + s + "\" is unknown data type."  );
        return s;
	}
}
