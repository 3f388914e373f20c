/*
 * Fills the ticker table through the CETA JDBC driver at jdbc:ceta:tickerlist. The rows under
 * regions REGIONA, REGIONB and REGIONC are deleted first, using one connection per region
 * property. Six groups of ten rows are then inserted, with each row's category passed as the
 * regionkey property. Every insert opens, commits and closes its own connection, so each row is
 * sent under its own property.
 */
package com.ibm.agent.soliddb.samples.mregion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * === 概要 ===
 * SolidPM コンテナ・クラスである List を使用したサンプルプログラムです。<br>
 * region を指定して各リージョンのデータを削除した後、
 * regionkey にカテゴリ名を指定してデータを挿入します。<br>
 * 
 * === 前提 ===
 * ticker テーブルが定義されていること。<br>
 *   <code>
 *   create table ticker (stockid INT,stockname VARCHAR(32),category VARCHAR(32),price int )<br>
 *   </code>
 * 
 */
public class ListSample {

	static {
		// A missing driver class is only printed, and the first getConnection then throws.
		try {
			// ドライバ名を指定
			Class.forName("com.ibm.agent.soliddb.jdbc.driver.CETADriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * === 概要 === SolidPM コンテナ・クラスを用いたサンプルです。<br> SQL を発行して動作確認を行えます。<br> === 前提 ===
	 * List クラスの指定をした状態で、jdbc に接続してテストをします。<br>
	 */
	public static void main(String[] args) {
		// One try covers every step, so an exception skips all later deletes and inserts.
		try {
			// 各リージョンのデータを削除します
			clearSQL("REGIONA");
			clearSQL("REGIONB");
			clearSQL("REGIONC");
			// カテゴリ毎に異なるデータを挿入します
			int offset = 0;
			// offset sets each group's id range; for example, i=4 with offset 300 gives id 304,
			// name DD#4 and category CATDD.
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "AA#" + i, "CATAA");
			}
			offset = 100;
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "BB#" + i, "CATBB");
			}
			offset = 200;
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "CC#" + i, "CATCC");
			}
			offset = 300;
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "DD#" + i, "CATDD");
			}
			offset = 400;
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "EE#" + i, "CATEE");
			}
			offset = 500;
			for (int i = 0; i < 10; i++) {
				insertSQL(i + offset, "FF#" + i, "CATFF");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * リージョンのデータ領域をクリアします<br>
	 * 
	 * @param region
	 *            リージョン名
	 * @throws Exception
	 *             例外
	 */
	private static void clearSQL(String region) throws Exception {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			Properties prop = new Properties();
			prop.setProperty("region", region);
			con = DriverManager.getConnection("jdbc:ceta:tickerlist", prop);
			// With autocommit off, the delete is applied only when commit runs.
			con.setAutoCommit(false);
			stmt = con.prepareStatement("delete from ticker");
			stmt.execute();

			con.commit();
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * カテゴリ名を regionkey としてレコードを挿入します<br>
	 * 
	 * @param stockid
	 *            株ID
	 * @param stockname
	 *            株名
	 * @param category
	 *            カテゴリ名
	 * @throws Exception
	 *             例外
	 */
	private static void insertSQL(int stockid, String stockname, String category)
			throws Exception {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			Properties prop = new Properties();
			// regionkey is the category, so all ten rows of a group connect with the same key.
			prop.setProperty("regionkey", category);
			con = DriverManager.getConnection("jdbc:ceta:tickerlist", prop);
			con.setAutoCommit(false);
			stmt = con
					.prepareStatement("insert into ticker (stockid,stockname,category,price) values (?,?,?,?)");
			stmt.setInt(1, stockid);
			stmt.setString(2, stockname);
			stmt.setString(3, category);
			stmt.setInt(4, 100);
			stmt.execute();
			stmt.clearParameters();
			con.commit();
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
}
