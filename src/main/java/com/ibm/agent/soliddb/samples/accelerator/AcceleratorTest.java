/*
 * Reads every row of table test, then for each pkey found inserts one new log row whose logid is
 * one above that key's current highest logid, and finally prints the whole log table. One
 * connection is used throughout, with a commit after the first scan, after each insert and after
 * the final scan.
 */
package com.ibm.agent.soliddb.samples.accelerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AcceleratorTest {
	public static void main(String[] args) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		String url = "jdbc:ceta:DBConnection";
		// The first argument, if given, is appended to the base URL verbatim, with no separator
		// added.
		if(args.length > 0) url += args[0];
		// Loading the driver class by name lets it register with DriverManager before
		// getConnection is called.
		Class.forName ("com.ibm.agent.soliddb.jdbc.driver.CETADriver");
		System.out.println("ok");
		Connection conn = DriverManager.getConnection(url);
		
		String sql = "select pkey, name, count, logid, partition, valid from test";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		int max = 0;
		ArrayList<String> pkeys = new ArrayList<String>();
		while ( rs.next() ) {
			String pkey = rs.getString(1);
			String name = rs.getString(2);
			int count = rs.getInt(3);
			int logid = rs.getInt(4);
			String partition = rs.getString(5);
			int valid = rs.getInt(6);
			
			System.out.println("read data:" + pkey + "/" + name + "/" + count + "/" + logid + "/" + partition + "/" + valid);
			if(max < count) max = count;
			
			// The insert loop below walks this list, so a pkey that occurs twice in test gets two
			// log rows: with a current maximum of 4, the first pass inserts logid 5 and the
			// second, re-querying, inserts logid 6.
			pkeys.add(pkey);
		}
		conn.commit();
		
		sql = "select max(logid) from log where pkey=?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		
		String insertSql0 = "insert into log (pkey, logid, log, partition, valid) values (?,?,?,?,?)";		
		PreparedStatement cpstmt = conn.prepareStatement(insertSql0);		
		for(String pk: pkeys) {
			stmt.setString(1, pk);
			rs = stmt.executeQuery();
			// MAX over no rows yields one row holding NULL, and getInt reads NULL as 0, so a key
			// with no log rows starts at logid 1; the zero default also covers an empty result.
			int maxlogid = 0;
			if(rs.next()) {
				maxlogid = rs.getInt(1);
			}
			cpstmt.setString(1, pk);
			cpstmt.setInt(2, maxlogid + 1);
			cpstmt.setString(3, "name#" + (maxlogid +1));
			cpstmt.setString(4, "P#0");
			cpstmt.setInt(5,  0);
			cpstmt.executeUpdate();
			// Each insert is committed on its own, so a failure partway leaves the log rows of
			// earlier keys in place.
			conn.commit();
		}
		System.out.println("data has been created");
		
		sql = "select pkey, logid, log, partition, valid from log";
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		while ( rs.next() ) {
			String pkey = rs.getString(1);
			int logid = rs.getInt(2);
			String log = rs.getString(3);
			String partition = rs.getString(4);
			int valid = rs.getInt(5);
			
			System.out.println("read data:" + pkey + "/" + logid + "/" + log + "/" + partition + "/" + valid);
		}
		conn.commit();
	}
}
