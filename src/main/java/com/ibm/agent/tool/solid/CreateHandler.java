/*
 * Turns a CREATE TABLE statement into a new TableDef and registers it with the trigger generator.
 * The table name is the last word before the first '(' in the text after TABLE. The table copies
 * the generator's check interval, timestamp setting and log-clear margin. The text inside the
 * outer parentheses is split into tokens, and each token becomes a ColumnDef or a primary-key
 * setting.
 */
package com.ibm.agent.tool.solid;

import java.util.ArrayList;

public class CreateHandler extends Handler {
	void handle(String stmt) throws Exception {
		char[] sp = {' ', '(', '\t'};
		String[] s = getFirstToken(stmt, sp);
		s = getFirstToken(s[1].trim(), sp); 
        if( ! s[0].equalsIgnoreCase("TABLE") )
            return;
        int index = s[1].indexOf("(");
		if(index<0) throw new Exception("invalid statement:"+stmt);
        String s0 = s[1].substring(0, index);
        String[] ss = s0.split(" ");
        // For the text "T1 (A INT)" the prefix "T1 " splits to [T1], because String.split drops
        // trailing empty strings. The last word is taken as the table name.
        String tableName = ss[ss.length-1];
        String s1 = s[1].substring(index+1);
        // lastIndexOf keeps nested parentheses such as VARCHAR(20) inside the column text.
        index = s1.lastIndexOf(")");
        String token = s1.substring(0, index);
        TableDef table = new TableDef(tableName);
        table.setCheckInterval( generator.getCheckInterval() );
        table.setTimestampadd( generator.getTimestampadd() );
        table.setLogClearMargin( generator.getLogClearMargin() );
        table.setStatement(stmt);
        ArrayList<String> tokens = getTokens(token);
        getCols(table, tokens);
		generator.addTableDef(table);
	}
	
    ArrayList<ColumnDef> getCols(TableDef table, ArrayList<String> tokens) throws Exception {
        ArrayList<ColumnDef> cols = new ArrayList<ColumnDef>();
        for( String t: tokens) {
			ColumnDef def = getCol(table, t);
			if( def != null )
				cols.add(def);
        }
        return cols;
    }
    
    ColumnDef getCol(TableDef table, String token) throws Exception {
		String[] s = getFirstToken(token, new char[] {' ', '('});
		// A token starting with PRIMARY is a table-level key list, so PRIMARY KEY (A, B) marks
		// both A and B as primary key. Tokens starting with any CREATE_CONSTRAINT keyword are
		// skipped. Both cases return null, so no column is added for them.
		for (int i = 0; i < SQLCommands.CREATE_CONSTRAINT.length; i++ ) {
            if( s[0].equalsIgnoreCase("PRIMARY") ) {
            	int index = token.indexOf("(");
        		if(index<0) throw new Exception("invalid statement:"+token);
            	String ss = token.substring(index+1);
            	index = ss.lastIndexOf(")");
        		if(index<0) throw new Exception("invalid statement:"+token);
            	ss = ss.substring(0,index);
            	String[] keys = ss.split(",");
            	for( int j = 0; j < keys.length; j++ ) {
            		table.setPrimaryKey(keys[j].trim());
            	}
            	return null;
            }
            if( s[0].equalsIgnoreCase(SQLCommands.CREATE_CONSTRAINT[i]) )
                return null;
        }
		ColumnDef def = new ColumnDef( s[0] );
		s = getFirstToken(s[1], new char[] {'(', ','});
		def.setType(getDataType(s[0]));
        if( s[1] != null && s[2] != null ) {
        	s[1] = s[1].trim();
        	if( s[2].charAt(0)=='(' || s[1].charAt(0)=='(' ) {
        		s = getFirstToken(s[1], new char[] {')'});
        		def.setVariableLength(s[0]);
        	}
        }
        // An inline PRIMARY after the type marks the column itself, as in INT PRIMARY KEY. A match
        // at index 0 is not counted.
        if( s[1] != null ) {
        	String ss = s[1].toUpperCase();
            int index = ss.indexOf("PRIMARY");
            if( index > 0 ) {
                def.setPrimaryKey();
            }
        }

        table.addColumnDef(def);
		return def;
    }
}
