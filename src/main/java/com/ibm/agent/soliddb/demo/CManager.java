package com.ibm.agent.soliddb.demo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A pool class basically based on database URL. This is just for demo. So
 * poolling is basic and doesn't check the validity of the connections.
 *
 */
public class CManager {
	/**
	 * Pools are kept per URL. Both maps are guarded by synchronizing on cManagers.
	 */
	static final HashMap<String, CManager> cManagers = new HashMap<String, CManager>();

	static final HashMap<Connection, CManager> connections = new HashMap<Connection, CManager>();

	static {
		// make sure the solidDB JDBC driver is registered
		try {
			Class.forName("solid.jdbc.SolidDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller must hold the cManagers lock.
	 */
	static CManager getCManager(String url) {
		CManager cm = cManagers.get(url);

		if (cm == null) {
			cm = new CManager();
			cManagers.put(url, cm);
		}

		return cm;
	}

	public static Connection getConnection(String url) throws SQLException {
		synchronized (cManagers) {
			CManager cm = getCManager(url);
			Connection c = cm.getConnection0(url);
			// Records the owning pool so that release can return the connection to it.
			connections.put(c, cm);

			return c;
		}
	}

	public static void release(Connection con) {
		synchronized (cManagers) {
			// A connection not handed out here is closed rather than pooled, and close failures
			// are ignored.
			CManager cm = connections.remove(con);
			if (cm != null)
				cm.release0(con);
			else
				try {
					con.close();
				} catch (SQLException e) {
				}
		}
	}

	LinkedList<Connection> pool = new LinkedList<Connection>();

	CManager() {

	}

	/**
	 * Pooled connections are reused in first-in-first-out order and are not validated.
	 */
	synchronized Connection getConnection0(String url) throws SQLException {
		Connection con = null;
		if (pool.isEmpty())
			con = DriverManager.getConnection(url);
		else
			con = pool.removeFirst();

		return con;
	}
	
	synchronized void release0(Connection con) {
		pool.add(con);
	}
}
