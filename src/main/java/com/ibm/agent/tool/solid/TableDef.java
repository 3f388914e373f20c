/*
 * Holds one table's column definitions and primary keys, and writes two kinds of text from them:
 * an SQL script and an XML record-load definition. The SQL script holds a log table, a logging
 * procedure, three triggers and a commit, and there are related helper SQL outputs. Columns must
 * be added first, since the column collections stay null until then. define() must run before XML
 * output, because the XML placeholders and the primarykey attribute use the IDs it assigns. Tables
 * with keys get their own log table keyed like the source table. Keyless tables share one TABLELOG
 * table keyed by table name, and its definitions are printed only once across all instances.
 */
package com.ibm.agent.tool.solid;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class TableDef {
	
	/**
	 * Shared by all instances and set the first time a keyless table is printed, so the TABLELOG
	 * table and PROC_TABLELOG procedure appear once per run; nothing shown resets it.
	 */
	static boolean tableLog = false;

	/**
	 * These mode codes are written into the TYPE column by the generated triggers and matched
	 * again by the XML load and logclear SQL, so both outputs must use the same values.
	 */
	static final int INSERT = 0;
	static final int UPDATE = 1;
	static final int DELETE = 2;
	
	String name;
	ArrayList<ColumnDef> columns = null;
	HashMap<String, ColumnDef> columnMap = null;
	ArrayList<ColumnDef> primaryKeys = null;
	/**
	 * Written as the interval attribute of the XML update element; logClearMargin below goes into
	 * the same element.
	 */
	long updateInterval = 10000;
	long logClearMargin = 10000;
	int timestampadd = 3;
	String statement = null;
	/**
	 * Created on first use; each entry is printed after the CREATE statement with a semicolon
	 * appended.
	 */
	ArrayList<String> alterStatement = null;
	
	public TableDef(String name) {
		this.name = name;
	}

	public void setCheckInterval(long t) {
		updateInterval = t;
	}
	
	public void setTimestampadd(int t) {
		timestampadd = t;
	}
	
	public void setLogClearMargin(long t) {
		logClearMargin = t;
	}
	
	public void setStatement(String stmt) {
		statement = stmt;
	}
	
	public void addAlterStatement(String stmt) {
		if (alterStatement == null) {
			alterStatement = new ArrayList<String>();
		}
		alterStatement.add(stmt);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The first call creates all three collections together. Until then, most readers throw
	 * NullPointerException; dropColumn and printUpdateHead check for null instead. A duplicate
	 * name replaces the map entry but stays twice in the list. The order in which keys are added
	 * here becomes the key column order in all generated SQL.
	 */
	public void addColumnDef(ColumnDef c) {
		if (columns == null) {
			columns = new ArrayList<ColumnDef>();
			columnMap = new HashMap<String, ColumnDef>();
			primaryKeys = new ArrayList<ColumnDef>();
		}
		columns.add(c);
		columnMap.put(c.getName(), c);
		if (c.isPrimaryKey()) {
			primaryKeys.add(c);
		}
	}
	
	public ColumnDef getColumnDef(String colName) {
		return columnMap.get(colName);
	}
	
	public ColumnDef getColumnDef(int index) {
		return columns.get(index);
	}
	
	/**
	 * The list holds the same object, so renaming it through the map also renames it in columns
	 * and primaryKeys; an unknown old name changes nothing.
	 */
	public void renameColumnDefName(String oldName, String newName) {
		ColumnDef colDef = columnMap.remove(oldName);
		if (colDef != null) {
			colDef.setName(newName);
			columnMap.put(newName, colDef);
		}
	}

	/**
	 * Removal from both lists is by object identity and stops at the first match. IDs of the
	 * remaining columns are not renumbered until define() runs again.
	 */
	public void dropColumn(String colName) {
		if (columnMap == null) {
			return;
		}
		ColumnDef colDef = columnMap.remove(colName);
		if (colDef == null) {
			return;
		}
		for (int i = 0; i < columns.size(); i++) {
			ColumnDef c = columns.get(i);
			if (c == colDef) {
				columns.remove(i);
				break;
			}
		}
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			if (c == colDef) {
				primaryKeys.remove(i);
				break;
			}
		}
		return;
	}
	
	/**
	 * The key is appended at the end of primaryKeys, whatever its column position. The early
	 * return for an existing key keeps it from being listed twice.
	 */
	public void setPrimaryKey(String colname) {
		ColumnDef def = columnMap.get(colname);
		if (def == null) {
			return;
		}
		if (def.isPrimaryKey()) {
			return;
		}
		def.setPrimaryKey();
		primaryKeys.add(def);
	}
	
	public int getNumberOfColumn() {
		return columns.size();
	}

	/**
	 * Assigns 1-based IDs in list order; for example, columns ID, NAME, PRICE get 1, 2, 3. The XML
	 * update sections use these IDs as positions in the loaded row, so they only match after
	 * define() runs on the final column list.
	 */
	public void define() {
		int id = 1;
		for (ColumnDef c : columns) {
			c.setID(id);
			id++;
		}
	}
	
	public void print(PrintWriter pw) {
		// Keyless tables log only the table name to the shared TABLELOG, while keyed tables log
		// each changed key to their own log table.
		if (primaryKeys.isEmpty()) {
			if (tableLog == false) {
				tableLog = true;
				printHeader(pw, "TABLELOG");
				pw.println();
				printLogTableDef1(pw);
				pw.println();
				printStoredProc1(pw);
				pw.println();
			}
			printHeader(pw, name);
			pw.println();
			printTriggers1(pw);
		}
		else {
			printHeader(pw, name);
			pw.println();
			printLogTableDef0(pw);
			pw.println();
			printStoredProc0(pw);
			pw.println();
			printTriggers0(pw);
		}
		pw.println("COMMIT WORK;");
		pw.flush();
	}
	
	void printHeader(PrintWriter pw, String n) {
		pw.println("-- ------------------------------");
		pw.println("-- Definition of log table and");
		pw.println("-- triggers of " + n);
		pw.println("-- ------------------------------");
	}
	
	/**
	 * Makes one log row per key value, holding the key columns plus UPDATETIME and TYPE. For
	 * example, keys ID INT and CODE VARCHAR length 10 give " ID INT NOT NULL,", " CODE VARCHAR(10)
	 * NOT NULL," and "PRIMARY KEY(ID,CODE)".
	 */
	void printLogTableDef0(PrintWriter pw) {
		pw.println("DROP TABLE " + getLogTableName() + ";");
		pw.println("CREATE TABLE " + getLogTableName() + "(");
		int size = primaryKeys.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			StringBuffer sb = new StringBuffer();
			sb.append(" ");
			sb.append(c.getName());
			sb.append(" ");
			sb.append(c.getType());
			// A null length means the type is written without a size suffix.
			String len = c.getVariableLength();
			if (len != null) {
				sb.append("(");
				sb.append(len);
				sb.append(") ");
			}
			// primary key can not be null.
			sb.append(" NOT NULL,");

			pw.println(sb.toString());
		}
		// insert NOW() automatically
		pw.println("  UPDATETIME TIMESTAMP,");
		pw.println("  TYPE INT,");
		pw.print("  PRIMARY KEY(");
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			if (i + 1 != size) {
				pw.print(",");
			}
		}
		pw.println(")");
		pw.println(");");
	}
	
	void printLogTableDef1(PrintWriter pw) {
		pw.println("DROP TABLE TABLELOG;");
		pw.println("CREATE TABLE TABLELOG (");
		pw.println("  TABLENAME VARCHAR(30) NOT NULL PRIMARY KEY,");
		pw.println("  UPDATETIME TIMESTAMP,");
		pw.println("  TYPE INT);");
	}

	/**
	 * The procedure takes the key values plus TYPE and counts matching log rows with FOR UPDATE.
	 * If a row exists, it updates UPDATETIME and TYPE; otherwise it inserts one. It returns the
	 * count, so at most one log row exists per key.
	 */
	void printStoredProc0(PrintWriter pw) {
		pw.println("DROP PROCEDURE " + getProcName() + ";");

		// print head.
		pw.print("\"CREATE PROCEDURE " + getProcName() + "(");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName() + " " + c.getType());
			if(c.getVariableLength()!= null){
				pw.print("("+c.getVariableLength()+")");
			}
			pw.print(",");
		}
		pw.println("TYPE INTEGER )");
		pw.println("RETURNS (RET INTEGER)");
		pw.println("BEGIN");
		pw.println("  DECLARE CK INTEGER;");
		pw.print("  EXEC SQL PREPARE C0 SELECT COUNT(*) FROM " + getLogTableName() + " WHERE ");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName() + "=?");
			if (i + 1 != primaryKeys.size()) {
				pw.print(" and ");
			}
		}
		pw.println(" FOR UPDATE;");
		pw.print("  EXEC SQL EXECUTE C0 USING(");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			if (i + 1 != primaryKeys.size()) {
				pw.print(",");
			}
		}
		pw.println(") INTO (CK);");
		pw.println("  EXEC SQL FETCH C0;");
		pw.println("  IF (CK > 0) THEN");
		// The USING order is TYPE first and then the keys, matching the statement's placeholders
		// "TYPE=?" followed by the key conditions.
		pw.print("    EXEC SQL LOGGING1 USING (TYPE,");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			if (i + 1 != primaryKeys.size()) {
				pw.print(",");
			}
		}
		pw.print(") EXECDIRECT UPDATE " + getLogTableName() + " SET UPDATETIME=NOW(),TYPE=? WHERE ");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName() + "=?");
			if (i + 1 != primaryKeys.size()) {
				pw.print(" and ");
			}
		}
		pw.println(";");
		pw.println("  ELSE");
		// Keys come first and TYPE last, because the INSERT relies on the log table's column order
		// from printLogTableDef0: keys, then UPDATETIME, then TYPE.
		pw.print("    EXEC SQL LOGGING0 USING (");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			pw.print(",");
		}
		pw.print("TYPE) EXECDIRECT INSERT INTO " + getLogTableName() + " VALUES (");
		for (int i = 0; i < primaryKeys.size(); i++) {
			pw.print("?,");
		}
		pw.println("NOW(),?);");
		pw.println("  END IF;");
		pw.println("  EXEC SQL CLOSE C0;");
		pw.println("  EXEC SQL DROP C0;");
		pw.println("  RET := CK;");
		pw.println("END\";");
	}
	
	/**
	 * Shared form of printStoredProc0 for keyless tables: the log row is keyed by the table name
	 * passed as NAME.
	 */
	void printStoredProc1(PrintWriter pw) {
		pw.println("DROP PROCEDURE PROC_TABLELOG;");

		// print head.
		pw.println("\"CREATE PROCEDURE PROC_TABLELOG (NAME VARCHAR, TYPE INTEGER)");
		pw.println("RETURNS (RET INTEGER)");
		pw.println("BEGIN");
		pw.println("  DECLARE CK INTEGER;");
		pw.println("  EXEC SQL PREPARE C0 SELECT COUNT(*) FROM TABLELOG WHERE TABLENAME=? FOR UPDATE;");
		pw.println("  EXEC SQL EXECUTE C0 USING(NAME) INTO (CK);");
		pw.println("  EXEC SQL FETCH C0;");
		pw.println("  IF (CK > 0) THEN");
		pw.println("    EXEC SQL LOGGING1 USING(TYPE, NAME) EXECDIRECT UPDATE TABLELOG SET UPDATETIME=NOW(),TYPE=? WHERE TABLENAME=?;");
		pw.println("  ELSE");
		pw.println("    EXEC SQL LOGGING0 USING(NAME,TYPE) EXECDIRECT INSERT INTO TABLELOG VALUES (?,NOW(),?);");
		pw.println("  END IF;");
		pw.println("  EXEC SQL CLOSE C0;");
		pw.println("  EXEC SQL DROP C0;");
		pw.println("  RET := CK;");
		pw.println("END\";");
	}
	
	void printTriggers0(PrintWriter pw) {
		printTrigger0(pw, INSERT);
		pw.println();
		printTrigger0(pw, UPDATE);
		pw.println();
		printTrigger0(pw, DELETE);
		pw.println();
	}
	
	void printTriggers1(PrintWriter pw) {
		printTrigger1(pw, INSERT);
		pw.println();
		printTrigger1(pw, UPDATE);
		pw.println();
		printTrigger1(pw, DELETE);
		pw.println();
	}
	
	/**
	 * DELETE fires BEFORE and reads OLD values, while INSERT and UPDATE fire AFTER and read NEW
	 * values. The mode number is inlined as the procedure's TYPE argument. For key ID on ORDERS
	 * with INSERT, this gives "CALL PROC_ORDERS_log(?,0)" executed USING (NEW_ID).
	 */
	void printTrigger0(PrintWriter pw, int mode) {
		String m = null;
		String m2 = null;
		String m3 = null;
		
		// Only the three mode constants reach this switch, through printTriggers0.
		switch(mode) {
		case INSERT:
			m = "INSERT";
			m2 = "AFTER INSERT";
			m3 = "NEW";
			break;
		case UPDATE:
			m  = "UPDATE";
			m2 = "AFTER UPDATE";
			m3 = "NEW";
			break;
		case DELETE:
			m  = "DELETE";
			m2 = "BEFORE DELETE";
			m3 = "OLD";
			break;
		}
		pw.println("DROP TRIGGER "+ getTriggerName(m) + ";");
		pw.println("\"CREATE TRIGGER " + getTriggerName(m) + " ON " + getName());
		pw.println("  " + m2);

		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			// One REFERENCING clause per key, with commas between them, aliases each key as NEW_
			// or OLD_ plus the column name; sb2 collects those aliases in the same order as the ?
			// placeholders.
			pw.print("  REFERENCING " + m3 + " " + c.getName()+ " AS " + m3 + "_" + c.getName());
			if (i + 1 != primaryKeys.size()) {
				pw.println(",");
			} 
			else {
				pw.println();
			}
			sb.append("?,");
			sb2.append(m3 + "_");
			sb2.append(c.getName());
			if (i + 1 != primaryKeys.size()) {
				sb2.append(",");
			}
		}
		pw.println("BEGIN");
		pw.println("  EXEC SQL PREPARE LOGGING CALL " + getProcName() + "(" + sb.toString() + mode + ");");
		pw.println("  EXEC SQL EXECUTE LOGGING USING ("+ sb2.toString() + ");");
		pw.println("END\";");
	}
	
	/**
	 * Passes only the table name as a quoted literal and the mode, so the log records that the
	 * table changed but not which rows.
	 */
	void printTrigger1(PrintWriter pw, int mode) {
		String m = null;
		String m2 = null;
		switch(mode) {
		case INSERT:
			m = "INSERT";
			m2 = "AFTER INSERT";
			break;
		case UPDATE:
			m  = "UPDATE";
			m2 = "AFTER UPDATE";
			break;
		case DELETE:
			m  = "DELETE";
			m2 = "BEFORE DELETE";
			break;
		}
		pw.println("DROP TRIGGER "+ getTriggerName(m) + ";");
		pw.println("\"CREATE TRIGGER " + getTriggerName(m) + " ON " + getName());
		pw.println("  " + m2);
		pw.println("BEGIN");
		pw.println("  EXEC SQL EXECDIRECT CALL PROC_TABLELOG ('"+getName()+"'," + mode + ");");
		pw.println("END\";");
	}
	
	void printXML(PrintWriter pw) {

		printXMLHead(pw);

		// Keyless tables have no key to match log rows against, so only the insert section is
		// written, and it replaces the whole table.
		if (primaryKeys.isEmpty()) {
			printPreload1(pw);
			printUpdateHead(pw);
			printUpdateInsert1(pw);
			// UPDATE and DELETE is not yet implemented.
			printUpdateTail(pw);
		}
		else {
			printPreload0(pw);
			printUpdateHead(pw);
			printUpdateInsert0(pw);
			printUpdateUpdate0(pw);
			printUpdateDelete0(pw);
			printUpdateTail(pw);
		}
		
		printXMLTail(pw);
		
		pw.flush();
	}
	
	void printXMLHead(PrintWriter pw) {
		pw.println("<!-- record load definition of " + name + " -->");
		pw.println("<type name=\"" + name + "\">");
	}
	
	void printXMLTail(PrintWriter pw) {
		pw.println("</type>");
	}
	
	// Preload
	void printPreload0(PrintWriter pw) {
		// The same column string is used in the select and the insert, so %1..%n line up with the
		// selected columns. Unlike the update sections, placeholders here use list position and
		// getJavaType. For example, columns ID, NAME give "insert into T (ID,NAME) values
		// (%1:…,%2:…)".
		String s = getColumnsString(null);
		pw.println("    <preload>");
		pw.println("        <load");
		StringBuffer sb = new StringBuffer();
		sb.append("            sql=\"select ");
		sb.append(s);
		sb.append(" from ");
		sb.append(name);
		sb.append("\"/>");
		pw.println(sb.toString());

		pw.println("        <inject");
		sb = new StringBuffer();
		sb.append("            sql=\"insert into ");
		sb.append(name);
		sb.append(" (");
		sb.append(s);
		sb.append(") values (");
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = columns.get(i);
			sb.append("%");
			sb.append(i+1);
			sb.append(":");
			sb.append(c.getJavaType());
			if (i + 1 != size) {
				sb.append(",");
			}
		}
		sb.append(")\" />");
		pw.println(sb.toString());
		pw.println("    </preload>");
	}
	
	void printPreload1(PrintWriter pw) {
		// Keyless tables get the same full-table preload as keyed ones.
		printPreload0(pw);
	}
	
	// UPDATE (Header)
	void printUpdateHead(PrintWriter pw) {
	
		// The null check lets this run even before any column has been added.
		if (primaryKeys == null || primaryKeys.isEmpty()) {
			pw.println("    <update interval=\"" + updateInterval + "\" logclearmargin=\"" + logClearMargin + "\">");
		}
		else {
			pw.print("    <update interval=\"" + updateInterval + "\" logclearmargin=\"" + logClearMargin + "\"");
			pw.print(" primarykey=\"");
			// Key columns are listed by ID, not name; for example, keys at columns 1 and 3 give
			// primarykey="1,3".
			for (int i = 0; i < primaryKeys.size(); i++) {
				ColumnDef c = primaryKeys.get(i);
				pw.print(c.getID());
				if (i + 1 != primaryKeys.size()) {
					pw.print(",");
				}
			}
			pw.println("\">");
		}
	}
	
	void printUpdateTail(PrintWriter pw) {
		pw.println("    </update>");
	}
	
	// INSERT
	void printUpdateInsert0(PrintWriter pw) {
		pw.println("        <insert>");
		pw.println("            <load");
		pw.print("                sql=\"select ");
		pw.print(getColumnsString("t"));
		pw.print(" from ");
		pw.print(name);
		pw.print(" t,");
		pw.print(getLogTableName());
		pw.print(" l where ");
		// Every key is followed by " and ", and the trailing one is closed by the l.type
		// condition. &lt; is the XML escape for < inside the attribute.
		int size = primaryKeys.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print("t.");
			pw.print(c.getName());
			pw.print("=l.");
			pw.print(c.getName());
			pw.print(" and ");
		}
		pw.print("l.type=");
		pw.print(INSERT);
		pw.println(" and l.updatetime &lt;= #currenttime:TIMESTAMP\"/>");

		pw.println("            <inject");
		pw.print("                sql=\"delete from ");
		pw.print(name);
		pw.print(" where ");
		// %ID refers to the key column's position in the select above, which lists every column in
		// ID order.
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			pw.print("=%");
			pw.print(c.getID());
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(" and ");
			}
		}
		pw.println("\"/>");
		
		pw.println("            <inject");
		pw.print("                sql=\"insert into ");
		pw.print(name);
		pw.print(" (");
		pw.print(getColumnsString(null));
		pw.print(") values (");
		size = columns.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = columns.get(i);
			pw.print("%");
			pw.print(c.getID());
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(",");
			}
		}
		pw.println(")\"/>");
		
		pw.println("            <logclear");
		pw.print("                sql=\"delete from ");
		pw.print(getLogTableName()); 
		pw.print(" where updatetime &lt; #logcleartime:TIMESTAMP and type=");
		pw.print(INSERT);
		pw.println("\"/>");
		pw.println("        </insert>");
	}
	
	/**
	 * Any TABLELOG row for this table name, not newer than the current time, makes the load select
	 * every source row. The first inject has no WHERE, so it empties the target before rows are
	 * inserted.
	 */
	void printUpdateInsert1(PrintWriter pw) {
		pw.println("        <insert>");
		pw.println("            <load");
		pw.print("                sql=\"select ");
		pw.print(getColumnsString("t"));
		pw.print(" from ");
		pw.print(name);
		pw.print(" t, tablelog l where l.tablename='");
		pw.print(name);
		pw.println("' and l.updatetime &lt;= #currenttime:TIMESTAMP\"/>");

		pw.println("            <inject");
		pw.print("                sql=\"delete from ");
		pw.print(name);
		pw.println("\"/>");
		
		pw.println("            <inject");
		pw.print("                sql=\"insert into ");
		pw.print(name);
		pw.print(" (");
		pw.print(getColumnsString(null));
		pw.print(") values (");
		int size = columns.size();
		for (int i = 0; i < columns.size(); i++) {
			ColumnDef c = columns.get(i);
			pw.print("%");
			pw.print(c.getID());
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(",");
			}
		}
		pw.println(")\"/>");
		
		pw.println("            <logclear");
		pw.print("                sql=\"delete from tablelog where tablename='");
		pw.print(getName());
		pw.println("' and updatetime &lt; #logcleartime:TIMESTAMP\"/>");
		pw.println("        </insert>");
	}
	
	// UPDATE
	void printUpdateUpdate0(PrintWriter pw) {
		pw.println("        <update>");
		pw.println("            <load");
		pw.print("                sql=\"select ");
		pw.print(getColumnsString("t"));
		pw.print(" from ");
		pw.print(name);
		pw.print(" t,");
		pw.print(getLogTableName());
		pw.print(" l where ");
		int size = primaryKeys.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print("t.");
			pw.print(c.getName());
			pw.print("=l.");
			pw.print(c.getName());
			pw.print(" and ");
		}
		pw.print("l.type=");
		pw.print(UPDATE);
		pw.println(" and l.updatetime &lt;= #currenttime:TIMESTAMP\"/>");

		pw.println("            <inject");
		pw.print("                sql=\"delete from ");
		pw.print(name);
		pw.print(" where ");
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			pw.print("=%");
			pw.print(c.getID());
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(" and ");
			}
		}
		pw.println("\"/>");
		
		pw.println("            <inject");
		pw.print("                sql=\"insert into ");
		pw.print(name);
		pw.print(" (");
		pw.print(getColumnsString(null));
		pw.print(") values (");
		size = columns.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = columns.get(i);
			pw.print("%");
			pw.print(c.getID());
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(",");
			}
		}
		pw.println(")\"/>");
		
		pw.println("            <logclear");
		pw.print("                sql=\"delete from ");
		pw.print(getLogTableName());
		pw.print(" where updatetime &lt; #logcleartime:TIMESTAMP and type=");
		pw.print(UPDATE);
		pw.println("\"/>");
		pw.println("        </update>");
	}
	
	// DELETE
	void printUpdateDelete0(PrintWriter pw) {
		pw.println("        <delete>");
		pw.println("            <load");
		pw.print("                sql=\"select ");
		int size = primaryKeys.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			if (i + 1 != size) {
				pw.print(",");
			}
		}
		pw.print(" from ");
		pw.print(getLogTableName());
		pw.print(" where type=");
		pw.print(DELETE);
		pw.println(" and updatetime &lt;= #currenttime:TIMESTAMP\"/>");

		pw.println("            <inject");
		pw.print("                sql=\"delete from ");
		pw.print(name);
		pw.print(" where ");
		size = primaryKeys.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			pw.print("=%");
			pw.print(i + 1);
			pw.print(":");
			pw.print(Types.dbToJava(c.getType()));
			if (i + 1 != size) {
				pw.print(" and ");
			}
		}
		pw.println("\"/>");

		pw.println("            <logclear");
		pw.print("                sql=\"delete from ");
		pw.print(getLogTableName());
		pw.println(" where updatetime &lt; #logcleartime:TIMESTAMP and type="+DELETE+"\"/>");
		pw.println("        </delete>");
	}
	
	void printDelete(PrintWriter pw) {
		pw.println("delete from "+name+";");
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(name);
		for (ColumnDef c : columns) {
			sb.append("[");
			sb.append(c);
			sb.append("]");
		}
		return sb.toString();
	}
	
	/**
	 * Writes the stored CREATE statement with " STORE MEMORY" appended, then each ALTER statement,
	 * then a commit.
	 */
	void printCreateTableStoreMemory(PrintWriter pw) {
		pw.println("-- -----------------------------");
		pw.print("-- create table of ");
		pw.println(name);
		pw.println("-- -----------------------------");
		pw.print(statement);
		pw.println(" STORE MEMORY;");
		pw.println();
		if (alterStatement != null) {
			for (String st : alterStatement) {
				pw.print(st);
				pw.println(";");
			}
		}
		pw.println("COMMIT WORK;");
		pw.flush();
	}
	
	void printCheckCountSQL(PrintWriter pw) {
		pw.println("select count(*) from " + name);
		pw.flush();
	}
	
	/**
	 * Ordering by the key columns gives a repeatable row order; keyless tables are selected
	 * without an order clause.
	 */
	void printDeepCheckSQL(PrintWriter pw) {
		if (primaryKeys.size() == 0) {
			pw.println("select * from " + name);
			return;
		}
		pw.print("select * from " + name + " order by ");
		for (int i = 0; i < primaryKeys.size(); i++) {
			ColumnDef c = primaryKeys.get(i);
			pw.print(c.getName());
			if (i + 1 != primaryKeys.size()) {
				pw.print(",");
			}
		}
		pw.println();
	}
	
	/**
	 * For table ORDERS, this gives ORDERS_log, the procedure name PROC_ORDERS_log, and trigger
	 * names such as TR_ORDERS_INSERT.
	 */
	String getLogTableName() {
		return name + "_log";
	}
	
	String getTriggerName() {
		StringBuffer sb = new StringBuffer("TR_");
		sb.append(name);
		sb.append("_log");
		return sb.toString();
	}
	
	String getProcName() {
		return "PROC_" + getLogTableName();
	}
	
	String getTriggerName(String mode) {
		return "TR_" + getName() + "_" + mode;
	}
	
	/**
	 * A non-null t prefixes each column as an alias; for example, "t" with columns ID, NAME gives
	 * "t.ID,t.NAME", and null gives "ID,NAME".
	 */
	String getColumnsString(String t) {
		StringBuffer sb = new StringBuffer();
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			ColumnDef c = columns.get(i);
			if (t != null) {
				sb.append(t);
				sb.append(".");
			}
			sb.append(c.getName());
			if (i + 1 != size) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
}
