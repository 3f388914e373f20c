/*
 * Holds the URL prefixes, role names, property keys and SQL error values shared by the driver, the
 * connection manager and the connection classes.
 */
package com.ibm.agent.soliddb.jdbc.impl;

public class CETAConstants {
	// URL_PREFIX
	public static final String URL_PREFIX = "jdbc:ceta:";
	public static final String CATALOG_URL_PREFIX = URL_PREFIX + "//";

	// role
	public static final String ROLE_PRIMARY = "primary";
	public static final String ROLE_SECONDARY = "secondary";
	public static final String ROLE_REPLICA = "replica";
	/**
	 * CETAConnectionManager compares roles ignoring case; spare and any have no branch of their
	 * own there and take the replica, then secondary, then primary order.
	 */
	public static final String ROLE_SPARE = "spare";
	public static final String ROLE_ANY = "any";
	public static final String ROLE_SERVER = "server";

	// property key
	public static final String PROP_USER = "user";
	public static final String PROP_PASSWORD = "password";
	public static final String PROP_REGION = "region";
	public static final String PROP_REGIONKEY = "regionkey";
	public static final String PROP_CONFIG = "config";
	public static final String PROP_SERVER = "server";
	public static final String PROP_CATALOGSERVER = "catalog";
	public static final String PROP_ROLE = "role";
	public static final String PROP_DATASOURCE = "datasource";
	/**
	 * Stored in the copied connection properties when a server is chosen, then copied back to the
	 * caller's properties by CETADriver.connect.
	 */
	public static final String PROP_SERVERNAME = "__servername";

	// CETA error code
	public static final String SQLSTATE = "CETAI";
	/**
	 * Paired with SQLSTATE for errors the driver raises itself, such as an invalid URL or no
	 * available server.
	 */
	public static final int ERRORCODE = 99999;

	// CETA reconnect error code

	// RENEW
	// reconnect時發現原本為 reconnect以前的 ResultSet,Statement,Connection 再回去 ResultSet#next 時出現
	public static final String RENEW_SQLSTATE = "08506";
	/**
	 * The reconnect conditions share SQLState 08506, in the SQL standard's connection-exception
	 * class 08, so callers tell them apart by the error codes 99998, 99997, 99996 and 99995.
	 */
	public static final int RENEW_ERRORCODE = 99998;
	// reconnect時發現原本為 reconnect以前的 ResultSet,Statement,Connection 再動作時出現
	public static final String RENEW_EXCEPTION_MESSAGE = "CETA: renewed objects";

	// KILLED_BY_RENEW
	// 對被動失效物件做動作時出現
	public static final String KILLED_BY_RENEW_SQLSTATE = "08506";
	public static final int KILLED_BY_RENEW_ERRORCODE = 99997;
	// 如果是Connection先reconnect,那此物件可能變成已關閉物件==>exception插入話語[由某某物件觸發
	// KILLED_BY_RENEW_MESSAGE]
	public static final String ALREADY_CLOSE_EXCEPTION_MESSAGE = "CETA: already closed";
	public static final String KILLED_BY_RENEW_EXCEPTION_MESSAGE = " by renew";
	public static final String KILLED_BY_CLOSE_EXCEPTION_MESSAGE = " by close()";

	// FAIL TO RENEW
	// reconnect失敗 or reconnect時發生例外
	public static final String FAIL_TO_RENEW_SQLSTATE = "08506";
	public static final int FAIL_TO_RENEW_ERRORCODE = 99996;
	// 在reconnect那段過程中[包括reconnect]發生例外一律更換SQLException的exception
	public static final String FAIL_TO_RENEW_MESSAGE = "CETA: fail to renew. error occurred during renewing!";

	// Old JDBC Config
	// 連線版本舊了,直接收回這個 Connection
	public static final String OLD_JDBC_CONFIG_SQLSTATE = "";
	public static final int OLD_JDBC_CONFIG_ERRORCODE = 99995;

	public static final String OLD_JDBC_CONFIG_MESSAGE = "CETA: the config of this conection is old.";
}
