/*
 * Offers two static helpers: one reads the target server host from connection properties, and the
 * other asks CETADriver to classify a connection.
 */
package com.ibm.agent.soliddb.jdbc;

import com.ibm.agent.soliddb.jdbc.driver.CETADriver;

import java.sql.Connection;
import java.util.Properties;

/**
 * どの接続方法でコネクションができたか調べるクラス。
 */
public class CETAConnectionController {

	/**
	 * 接続先サーバのホスト名(IPアドレス)を取得。
	 */
	public static String getServerName(Properties info) {
		return info.getProperty("__servername");
	}

	public static boolean isCETAConnection(Connection con) {
		return CETADriver.isCETAConnection(con);
	}

}
