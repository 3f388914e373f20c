/*
 * Issues solidDB replication setup statements over one JDBC connection: it lists user tables, sets
 * up the sync catalog, registers replicas and publications, and connects master and replica nodes.
 * It also creates publications, refresh procedures and change triggers, and starts a refresh loop.
 * A single Statement created in the constructor is reused by every method. Each method commits
 * after its statements, so each step is durable before the caller moves on. The private helpers
 * build object names from the table name, so the publication, refresh procedures, notify procedure
 * and triggers of one table refer to each other by matching names.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public final class SolidDBReplicationUtil {

	private static final String COMPONENT = SolidDBReplicationUtil.class.getName();

	private final Connection con;
	private final Statement stmt;

	/**
	 * Package-private. The statement is created once here and must be released through close,
	 * which closes only the statement and leaves the connection open.
	 */
	SolidDBReplicationUtil(Connection conn) throws SQLException {
		this.con = conn;
		stmt = conn.createStatement();
	}

	public void close() throws SQLException {
		stmt.close();
	}

	// Escapes a value for use inside a single-quoted SQL string literal.
	private static String quote(String value) {
		// String.valueOf turns null into the text null, and each single quote is doubled, so
		// O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	private static String publicationName(String tableName) {
		// For table ORDERS this yields publication_ORDERS, the name used both when the publication
		// is created and when it is registered.
		return "publication_" + tableName;
	}

	private static String refreshName(String tableName) {
		return "refresh_" + tableName;
	}

	private static String refreshNameForever(String tableName) {
		// ORDERS gives refresh_ORDERS_forever, the looping procedure that calls refresh_ORDERS.
		return refreshName(tableName) + "_forever";
	}

	private static String notifyName(String tableName) {
		return "notify_" + tableName;
	}

	private static String triggerName(String eventName, String tableName) {
		// triggerName("insert", "ORDERS") gives insert_trigger_ORDERS.
		return eventName + "_trigger_" + tableName;
	}

	public Set<String> getTables() throws SQLException {
		// A HashSet, so tables with the same name in different schemas appear only once.
		Set<String> tableNames = new HashSet<String>();
		DatabaseMetaData metadata = con.getMetaData();
		String catalog = null;
		String schemaPattern = null;
		String tableNamePattern = null;
		String[] types = {"TABLE"};
		// Null catalog, schema and name patterns do not narrow the search, and only entries of
		// type TABLE are returned.
		ResultSet rs = metadata.getTables(catalog, schemaPattern, tableNamePattern, types);
		while (rs.next()) {
			String schemaName = rs.getString(2);
			String tableName = rs.getString(3);
			// Columns 2 and 3 of the JDBC getTables result are the schema and table name, and
			// tables in the _SYSTEM schema are skipped.
			if ("_SYSTEM".equals(schemaName)) {
				continue;
			}
			tableNames.add(tableName);
		}
		rs.close();
		return tableNames;
	}

	public void show_sys_sync_info() throws SQLException {
		// Prints the first four columns of each row to standard output, then commits to end the
		// read transaction.
		ResultSet rs = stmt.executeQuery("SELECT * FROM _SYSTEM.SYS_SYNC_INFO");
		while (rs.next()) {
			String nodeName = rs.getString(1);
			String nodeCatalog = rs.getString(2);
			String isMaster = rs.getString(3);
			String isReplica = rs.getString(4);
			System.out.println("SYS_SYNC_INFO: NODE_NAME=" + nodeName + ", NODE_CATALOG=" + nodeCatalog
							   + ", IS_MASTER=" + isMaster + ", IS_REPLICA=" + isReplica);
		}
		rs.close();
		con.commit();
	}

	public void sync_setup_catalog(String serverName, boolean isMaster) throws SQLException {
		Log.info("CET00251I", COMPONENT, "sync_setup_catalog",
				 new Object[] {serverName, isMaster});
		// With isMaster true the call ends (NULL, 'srv', 1, 0), and with false it ends 0, 1).
		stmt.execute("CALL SYNC_SETUP_CATALOG (NULL, '"
					 + quote(serverName) + "', " + (isMaster ? "1, 0)" : "0, 1)"));
		con.commit();
	}

	public void sync_register_replica(String serverName,
									  String masterName,
									  String masterNetworkName,
									  String user, String password)
	throws SQLException {
		Log.info("CET00252I", COMPONENT, "sync_register_replica",
				 new Object[] {serverName, masterName, masterNetworkName});
		// Arguments go in the order replica name, NULL, master network name, master name, user,
		// password, so the network name comes before the master name, unlike in this method's
		// parameters.
		stmt.execute("CALL SYNC_REGISTER_REPLICA ('" + quote(serverName) + "', NULL, '"
					 + quote(masterNetworkName) + "', '"
					 + quote(masterName) + "', '" + quote(user) + "', '" + quote(password) + "')");
		con.commit();
	}

	public void sync_register_publication(String tableName)
	throws SQLException {
		stmt.execute("CALL SYNC_REGISTER_PUBLICATION (NULL, '" + quote(publicationName(tableName)) + "')");
		con.commit();
	}

	public void publishTable(String tableName) throws SQLException {
		// Sync history is turned on for the table and committed before the publication over it is
		// created.
		stmt.execute("ALTER TABLE " + tableName + " SET SYNCHISTORY");
		con.commit();

		// The publication holds one result set that selects every column and row of the table, and
		// the whole definition is sent as one double-quoted text.
		stmt.execute("\"CREATE PUBLICATION " + publicationName(tableName) + "\n"
					 + "BEGIN\n"
					 + "RESULT SET FOR " + tableName + "\n"
					 + "BEGIN\n"
					 + "SELECT * FROM " + tableName + ";\n"
					 + "END\n"
					 + "END\"");
		con.commit();
	}

	public void subscribeTable(String tableName, boolean isReadOnly)
	throws SQLException {
		// A read-only subscriber sets SYS_SYNC_KEEPLOCALCHANGES to Yes instead of turning on sync
		// history for the table. Either way, the publication is then registered.
		if (isReadOnly) {
			stmt.execute("SET SYNC PARAMETER SYS_SYNC_KEEPLOCALCHANGES 'Yes'");

		} else {
			stmt.execute("ALTER TABLE " + tableName + " SET SYNCHISTORY");
		}
		con.commit();

		sync_register_publication(tableName);
	}

	public void createStoredProcedure(String tableName) throws SQLException {
		// Every message statement in the refresh procedure starts with this prefix, so all steps
		// go to the message refresh_<table>_body.
		String statementHeader = "EXEC SQL EXECDIRECT MESSAGE " + refreshName(tableName) + "_body ";
		// The procedure builds the message from BEGIN, APPEND REFRESH of the table's publication
		// and END, then commits. It then forwards the message with FORWARD TIMEOUT FOREVER and
		// commits again.
		stmt.execute("\"CREATE PROCEDURE " + refreshName(tableName) + "\n"
					 + "BEGIN\n"
					 + statementHeader
					 + "BEGIN;\n"
					 + statementHeader
					 + "APPEND REFRESH " + publicationName(tableName) + ";\n"
					 + statementHeader
					 + "END;\n"
					 + "EXEC SQL COMMIT WORK;\n"
					 + statementHeader
					 + "FORWARD TIMEOUT FOREVER;\n"
					 + "EXEC SQL COMMIT WORK;\n"
					+ "END\"");
		con.commit();

		// The outer loop has no exit. Each pass runs interval SLEEP(1000) calls (interval 30 gives
		// 30 of them), then calls refresh_<table> and commits.
		stmt.execute("\"CREATE PROCEDURE " + refreshNameForever(tableName) + " (interval INTEGER)\n"
					 + "BEGIN\n"
					 + "DECLARE I INTEGER;\n"
					 + "WHILE 1 LOOP\n"
					 + "I := 0;\n"
					 + "WHILE I < interval LOOP\n"
					 + "SLEEP(1000);\n"
					 + "I := I + 1;\n"
					 + "END LOOP\n"
					 + "EXEC SQL EXECDIRECT CALL " + refreshName(tableName) + ";\n"
					 + "EXEC SQL COMMIT WORK;\n"
					 + "END LOOP\n"
					 + "END\"");
		con.commit();
	}

	public void connectToMaster(String masterName, String masterNetworkName) throws SQLException {
		Log.info("CET00253I", COMPONENT, "connectToMaster",
				 new Object[] {masterName, masterNetworkName});
		// The network name goes in a quoted string literal and the master name in a double-quoted
		// identifier.
		stmt.execute("SET SYNC CONNECT '" + quote(masterNetworkName) + "' TO MASTER \"" + masterName + "\"");
		con.commit();
	}

	public void connectToReplica(String replicaName, String replicaHostName, int replicaPort)
	throws SQLException {
		Log.info("CET00254I", COMPONENT, "connectToReplica",
				 new Object[] {replicaName, replicaHostName, replicaPort});
		// Host db1 and port 1315 give tcp db1 1315.
		String replicaNetworkName = "tcp " + replicaHostName + " " + replicaPort;
		stmt.execute("SET SYNC CONNECT '" + quote(replicaNetworkName) + "' TO REPLICA \"" + replicaName + "\"");
		con.commit();
	}

	public void refreshForever(String tableName, int interval) throws SQLException {
		// The procedure called here has no exit from its outer loop, so this call keeps running on
		// the shared statement.
		stmt.execute("CALL " +  refreshNameForever(tableName) + " (" + interval + ")");
		con.commit();
	}


	public void createTrigger(String tableName) throws SQLException {
		// notify_<table> calls refresh_<table> AT DEFAULT. The three triggers below each start it
		// after commit, once per replica, through FOR EACH REPLICA UNIQUE.
		stmt.execute("\"CREATE PROCEDURE " + notifyName(tableName) + "\n"
					 + "BEGIN\n"
					 + "EXEC SQL EXECDIRECT CALL " + refreshName(tableName) + " AT DEFAULT;\n"
					 + "END\"");
		con.commit();

		String statementHeader = "EXEC SQL EXECDIRECT START AFTER COMMIT FOR EACH REPLICA UNIQUE CALL ";
		// The insert, update and delete triggers differ only in name and event, and each is
		// committed separately.
		stmt.execute("\"CREATE TRIGGER " + triggerName("insert", tableName) + " ON " + tableName + " AFTER INSERT\n"
					 + "BEGIN\n"
					 + statementHeader + notifyName(tableName) + ";\n"
					 + "END\"");
		con.commit();

		stmt.execute("\"CREATE TRIGGER " + triggerName("update", tableName) + " ON " + tableName + " AFTER UPDATE\n"
					 + "BEGIN\n"
					 + statementHeader + notifyName(tableName) + ";\n"
					 + "END\"");
		con.commit();

		stmt.execute("\"CREATE TRIGGER " + triggerName("delete", tableName) + " ON " + tableName + " AFTER DELETE\n"
					 + "BEGIN\n"
					 + statementHeader + notifyName(tableName) + ";\n"
					 + "END\"");
		con.commit();
	}
}
