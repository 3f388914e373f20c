/*
 * Holds string constants for recognising SQL text: the comment and statement-end markers, space
 * and tab, the CREATE and ALTER TABLE keywords with the clause words that can follow them, and the
 * keywords that can begin a constraint definition in CREATE TABLE. The constants are static and
 * package-visible, and several share the same value ("TABLE", "COLUMN", "CONSTRAINT") because each
 * names the word expected after a different clause.
 */
package com.ibm.agent.tool.solid;

public class SQLCommands {

	static final String TAG_COMMENT           						= "--";
	static final String TAG_ENDOFSTATEMENT    						= ";";

	static final String TAG_SPACE                                 	= " ";
	static final String TAG_TAB                                 	= "\t";
		
	static final String TAG_CREATE                                 	= "CREATE";
	static final String TAG_CREATE_TABLE                           	= "TABLE";
	
	static final String TAG_ALTER                                  	= "ALTER";
	
	static final String TAG_ALTER_TABLE                            	= "TABLE";
	static final String TAG_ALTER_TABLE_ADD                        	= "ADD";
	static final String TAG_ALTER_TABLE_ADD_CONSTRAINT             	= "CONSTRAINT";
	static final String TAG_ALTER_TABLE_ADD_COLUMN                 	= "COLUMN";
	static final String TAG_ALTER_TABLE_MODIFY                     	= "MODIFY";
	static final String TAG_ALTER_TABLE_MODIFY_SCHEMA              	= "SCHEMA";
	static final String TAG_ALTER_TABLE_MODIFY_COLUMN              	= "COLUMN";
	static final String TAG_ALTER_TABLE_RENAME                     	= "RENAME";
	static final String TAG_ALTER_TABLE_RENAME_COLUMN              	= "COLUMN";
	static final String TAG_ALTER_TABLE_DROP                       	= "DROP";
	static final String TAG_ALTER_TABLE_DROP_CONSTRAINT            	= "CONSTRAINT";
	static final String TAG_ALTER_TABLE_DROP_COLUMN                	= "COLUMN";


	/**
	 * Words that open a table constraint in SQL, as opposed to a column definition.
	 */
	static final String CREATE_CONSTRAINT[]                       	= {"CONSTRAINT", "UNIQUE", "PRIMARY", "CHECK", "FOREIGN" };
	
}
