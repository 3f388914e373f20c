/*
 * Runs two administrative perfmon commands over a JDBC connection and prints each result set to
 * standard output. main opens the connection with autocommit off, executes the commands in order,
 * and commits at the end. printResultSet prints every column from the second onward, one value per
 * line, followed by the row count.
 */
package com.ibm.agent.stats.perfmon.impl;

import com.ibm.traja.jdbc.DriverCatalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class PerfMonStatsTest {
	private static void printResultSet(ResultSet rs) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		int nrows = 0;
		while (rs.next()) {
			nrows++;
			// Starts at column 2, so the first column of each row is never printed. Values print
			// one per line with no separator between rows.
			for (int i = 2; i <= columnCount; i++) {
				Object column = rs.getObject(i);
				System.out.println(""+column);
			}
		}
		
		System.out.println("#rows = " + nrows);
	}
	
	public static void main(String[] args) throws Exception {
		String url = "jdbc:ceta:master;user=cetaadmin;password=PASSWORD";
		DriverCatalog.loadDriver(url);
		java.sql.Connection con=DriverManager.getConnection(url);
		// With autocommit off, both commands run in one transaction, which the commit at the end
		// closes.
		con.setAutoCommit(false);
		
		PreparedStatement ps = con.prepareStatement("ADMIN COMMAND 'perfmon'");
		ResultSet rs = ps.executeQuery();
		printResultSet(rs);
		
		PreparedStatement ps1 = con.prepareStatement("ADMIN COMMAND 'perfmon -c'");
		ResultSet rs1 = ps1.executeQuery();
		printResultSet(rs1);
		
		con.commit();
	}
}
