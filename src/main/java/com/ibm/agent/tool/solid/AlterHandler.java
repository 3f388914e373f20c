/*
 * Applies ALTER TABLE statements to the table definitions held by the trigger generator. handle
 * skips the ALTER and TABLE keywords, records the whole statement on the TableDef, then dispatches
 * on ADD, DROP, MODIFY or RENAME to add, remove, retype or rename a column. Statements other than
 * ALTER TABLE are ignored, as are constraint changes and MODIFY SCHEMA.
 */
package com.ibm.agent.tool.solid;

public class AlterHandler extends Handler {
	
	static final char[] SP = {' ', '\t'};

	void handle(String stmt) throws Exception {
		// The first token is the ALTER keyword and is discarded. Index 0 of the result holds a
		// token and index 1 holds the text after it.
		String[] s = getFirstToken(stmt, SP);
		s = getFirstToken(s[1].trim(), SP);
		if(s==null) throw new Exception("invalid statement:"+stmt);
        
        if( ! s[0].equalsIgnoreCase("TABLE") )
            return;
        s = getFirstToken(s[1].trim(), SP);
		if(s==null) throw new Exception("invalid statement:"+stmt);
        String tableName = s[0];
        TableDef tableDef = generator.getTableDef(tableName);
        // The statement is recorded before the subcommand is parsed. It is therefore kept even
        // when a later token is invalid or the subcommand is not recognized.
        tableDef.addAlterStatement(stmt);
        
        s = getFirstToken(s[1].trim(), SP);
		if(s==null) throw new Exception("invalid statement:"+stmt);
        String com1 = s[0];
        if( com1.equalsIgnoreCase("ADD") ) {
        	handleAdd( tableDef,  s[1].trim() );
        }
        else if( com1.equalsIgnoreCase("DROP") ) {
        	handleDrop( tableDef,  s[1].trim() );
        }
        else if( com1.equalsIgnoreCase("MODIFY") ) {
        	handleModify( tableDef,  s[1].trim() );
        }
        else if( com1.equalsIgnoreCase("RENAME") ) {
        	handleRename( tableDef,  s[1].trim() );
        }
	}
	
    /**
     * Accepts both ADD COLUMN name type and ADD name type. The type is the text before any '(' and
     * is mapped through getDataType. When a parenthesis follows, the text up to ')' becomes the
     * variable length, so ADD COLUMN C1 VARCHAR(20) maps VARCHAR and stores length 20.
     */
    void handleAdd(TableDef tableDef, String stmt) throws Exception {
    	String[] s = getFirstToken(stmt, SP);
        if( s[0].equalsIgnoreCase("CONSTRAINT") )
            return;
        String colName = s[0];
        if( s[0].equalsIgnoreCase("COLUMN") ) {
        	s = getFirstToken(s[1].trim(), SP);
        	colName = s[0];
        }
        ColumnDef colDef = new ColumnDef(colName);
        s = getFirstToken(s[1].trim(), new char[] {'('});
        colDef.setType( getDataType(s[0]) );
        if( s[1]!=null ) {
        	s[1] = s[1].trim();
        	if( s[2].charAt(0)=='(' || s[1].charAt(0)=='(' ) {
        		s = getFirstToken(s[1], new char[] {')'});
        		colDef.setVariableLength(s[0]);
        	}
        }
        tableDef.addColumnDef(colDef);
    }
 
    /**
     * Like ADD, DROP takes the column name with or without the COLUMN keyword, and a dropped
     * constraint is ignored.
     */
    void handleDrop(TableDef tableDef, String stmt) throws Exception {
    	String[] s = getFirstToken(stmt, SP);
        if( s[0].equalsIgnoreCase("CONSTRAINT") )
            return;
        String colName = s[0];
        if( s[0].equalsIgnoreCase("COLUMN") ) {
        	s = getFirstToken(s[1].trim(), SP);
        	colName = s[0];
        }
        tableDef.dropColumn(colName);
    }
    
    /**
     * Unlike handleAdd, this method also splits on spaces and stores the type as written, without
     * mapping it through getDataType. The column must already exist, otherwise an exception names
     * the column and the table.
     */
    void handleModify(TableDef tableDef, String stmt) throws Exception {
    	String[] s = getFirstToken(stmt, SP);
        if( s[0].equalsIgnoreCase("SCHEMA") )
            return;
        String colName = s[0];
        if( s[0].equalsIgnoreCase("COLUMN") ) {
        	s = getFirstToken(s[1].trim(), SP);
        	colName = s[0];
        }
        ColumnDef colDef = tableDef.getColumnDef(colName);
        if( colDef == null ) {
        	throw new Exception("no column definition:" + colName + " of " + tableDef.getName());
        }
        s = getFirstToken(s[1].trim(), new char[] {' ', '\t', '('});
        String dataType = s[0];
        colDef.setType(dataType);
        s[1] = s[1].trim();
        if( s[2].charAt(0)=='(' || s[1].charAt(0)=='(' ) {
        	s = getFirstToken(s[1], new char[] {')'});
            colDef.setVariableLength(s[0]);
        }
    }
    
    /**
     * The token right after the old name becomes the new name, so RENAME COLUMN A B renames column
     * A to B.
     */
    void handleRename(TableDef tableDef, String stmt) throws Exception {
    	String[] s = getFirstToken(stmt, SP);
    	String oldColName = s[0];
        if( s[0].equalsIgnoreCase("COLUMN") ) {
        	s = getFirstToken(s[1].trim(), SP);
        	oldColName = s[0];
        }
        s = getFirstToken(s[1].trim(), SP);
        String newColName = s[0];
        tableDef.renameColumnDefName(oldColName, newColName);
    }
}
