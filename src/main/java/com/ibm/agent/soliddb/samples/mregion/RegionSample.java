/*
 * Runs the same check on three regions through the CETA JDBC driver at jdbc:ceta:tickerregion. For
 * each region, execSQL connects with a region property, deletes and commits, inserts ten rows and
 * commits, then selects and prints every row the connection returns.
 */
package com.ibm.agent.soliddb.samples.mregion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * データをRegionとしてデータ領域を分割し、グループ化する<br>
 *
 */
public class RegionSample {

	static {
		// A load failure is only printed, and getConnection then throws.
		try {
			Class.forName("com.ibm.agent.soliddb.jdbc.driver.CETADriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SolidPM コンテナ・クラスを使用したサンプルプログラム<br>
	 * REGIONA に AA#数値というレコードを格納<br>
	 * REGIONB に BB#数値というレコードを格納<br>
	 * REGIONC に CC#数値というレコードを格納<br>
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Keys A, B and C pair with offsets 0, 100 and 200; for example, REGIONB gets ids
			// 100–109 named BB#0 to BB#9.
			execSQL(0, "A");
			execSQL(100, "B");
			execSQL(200, "C");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定したリージョンのデータを削除してからデータを格納し、<br>
	 * ちゃんとデータが取得できるかを確認する<br>
	 * <br>
	 * 
	 * @param offset
	 *            株IDの開始値
	 * @param key
	 *            Region の key
	 * @throws Exception
	 *             例外
	 */
	private static void execSQL(int offset, String key) throws Exception {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String region = "REGION" + key;// REGION+A
			String name = key + key;// A+A
			Properties prop = new Properties();
			prop.setProperty("region", region);
			con = DriverManager.getConnection("jdbc:ceta:tickerregion", prop);
			con.setAutoCommit(false);
			// リージョン内の既存データを削除
			stmt = con.prepareStatement("delete from ticker");
			stmt.execute();
			// Each statement is closed before stmt is reassigned, since the finally block closes
			// only the last one.
			stmt.close();

			con.commit();
			stmt = con
					.prepareStatement("insert into ticker (stockid,stockname,category,price) values (?,?,?,?)");
			for (int i = 0; i < 10; i++) {
				stmt.setInt(1, i + offset);
				stmt.setString(2, name+"#"+i);
				// The category column holds the region name, such as REGIONA.
				stmt.setString(3, region);
				stmt.setInt(4, 100);
				stmt.execute();
				stmt.clearParameters();
			}
			con.commit();
			stmt.close();
			// ticker からデータを取得
			stmt = con
					.prepareStatement("select stockid,stockname,category,price from ticker");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				int stockid = rs.getInt(1);
				String stockname = rs.getString(2);
				String category = rs.getString(3);
				int price = rs.getInt(4);
				// Prints id:name:category:price, for example 100:BB#0:REGIONB:100.
				System.out.println(stockid + ":" + stockname + ":" + category
						+ ":" + price);
			}
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
}
