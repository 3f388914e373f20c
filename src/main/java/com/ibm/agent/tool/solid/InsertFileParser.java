/*
 * Rewrites INSERT statements from a SQL file so that each one names its columns. For INSERT INTO t
 * VALUES (...), it looks up t in the TableDef map and writes the column names by position, one per
 * value. A statement that already has a column list is echoed with ';' appended. Other statements,
 * and inserts into tables missing from the map, are not written.
 */
package com.ibm.agent.tool.solid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class InsertFileParser {
	String fileName;
	HashMap<String, TableDef> map;
	
	InsertFileParser(String fileName, HashMap<String, TableDef> map) {
		this.fileName = fileName;
		this.map = map;
	}
	
	void print(PrintWriter pw) throws Exception {
		String statement = null;
		TableDef tableDef = null;
		ArrayList<String> parameters = null;
		try {
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			ArrayList<String> statements = StatementParser.parse(br);
			char[] sp = {' '};
			char[] sp2 = {' ', '('};
			for(String stmt: statements) {
				statement = stmt;
				String[] s = StatementParser.getFirstToken(stmt, sp);
				if( s[0].equalsIgnoreCase("INSERT") ) {
					s = StatementParser.getFirstToken(s[1].trim(), sp);
					s = StatementParser.getFirstToken(s[1].trim(), sp2);
					String tableName = s[0];
					// A '(' right after the table name means the statement already has a column
					// list.
					if(s[1].trim().charAt(0)=='(') {
						pw.println(stmt+";");
						continue;
					}
					s = StatementParser.getFirstToken(s[1].trim(), sp);
					String params = s[1].trim();
					int index = params.indexOf("(");
					if(index<0) throw new Exception("invalid statement:"+stmt);
					int index2 = params.lastIndexOf(")");
					if(index2<0) throw new Exception("invalid statement:"+stmt);
					params = params.substring(index+1, index2);
					ArrayList<String> p = StatementParser.getTokens(params);
					parameters = p;
					TableDef def = map.get(tableName);
					if(def==null) continue;
					tableDef = def;
					pw.print("INSERT INTO ");
					pw.print(def.getName());
					pw.print(" (");
					// Columns are matched by index, so the i-th value is paired with the
					// TableDef's i-th column.
					for( int i = 0; i < p.size(); i++ ) {
						ColumnDef c = def.getColumnDef(i);
						pw.print(c.getName());
						if( i+1 != p.size() )
							pw.print(",");
					}
					pw.print(") VALUES (");
					for( int i = 0; i < p.size(); i++ ) {
						pw.print(p.get(i));
						if( i+1 != p.size() )
							pw.print(",");
					}
					pw.println(");");
					
				}
			}
		}
		catch (Exception e) {
			System.out.println("==== ERROR =====");
			e.printStackTrace();
			System.out.println(statement);
			if(parameters != null) {
				for(String s: parameters) {
					System.out.println("  "+s);
				}
			}
			System.out.println(tableDef);
			throw e;
		}
		
	}
	
	void parseLine(String line) {
		
	}
}
