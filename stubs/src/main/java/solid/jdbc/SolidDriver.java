/*
 * Stand-in for solidDB: solid.jdbc.SolidDriver, the solidDB JDBC driver. It takes jdbc:solid://host:port/user/password
 * (or user and password as properties; jdbc:solid://localserver:0/... is the server running in this JVM) and hands on
 * to the H2 database that the stand-in solid.ssc.SolidServerControl serves on that port. What solidDB answers itself is
 * answered here: ADMIN COMMAND '...' (a result set: rc in column 1, text in column 2) from the state kept in the
 * database's _SYSTEM.SYS_PARAMETERS, 'perfmon' from H2's own figures (measured: FileRead and FileWrite, H2's file reads
 * and writes; DbSize, the database file in kB; LockCount, H2's table locks; TransActive, sessions with uncommitted
 * changes; SQLExecute, statements executed as H2's query statistics count them; every other counter is 0), and the
 * replication statements (CALL SYNC_..., SET SYNC ..., ALTER TABLE ... SET SYNCHISTORY, double-quoted
 * procedure/publication/trigger text), which are kept in _SYSTEM.SYS_SYNC_REGISTRATIONS.
 * DatabaseMetaData.getTables leaves out H2's own INFORMATION_SCHEMA (solidDB's system tables are under _SYSTEM).
 * solidDB's sequence value seq.NEXTVAL goes to H2 as NEXT VALUE FOR seq. Everything else goes to H2 as it is.
 */
package solid.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import solid.ssc.SolidServerControl;

public class SolidDriver implements Driver {

	private static final String PREFIX = "jdbc:solid://";

	private static final Pattern ADMIN = Pattern.compile("\\s*ADMIN\\s+COMMAND\\s+'(.*)'\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern SYNC = Pattern.compile(
			"\\s*(\"|CALL\\s+SYNC_|SET\\s+SYNC\\s|ALTER\\s+TABLE\\s+\\S+\\s+SET\\s+(NO)?SYNCHISTORY\\s*;?\\s*$).*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern NEXTVAL = Pattern.compile("\\b(\\w+)\\.NEXTVAL\\b", Pattern.CASE_INSENSITIVE);

	private static final List<String> HSB_SET = Arrays.asList("primary alone", "secondary alone", "standalone");

	/** the counters of ADMIN COMMAND 'perfmon', in the order it lists them */
	private static final String[] PERFMON = {
			"FileOpen", "FileRead", "FileWrite", "FileAppend", "FileFlush", "FileLock", "CacheFind", "CacheRead",
			"CacheWrite", "CachePrefetch", "CachePrefetchWait", "CachePreflush", "CacheLRUWrite", "CacheSlotWait",
			"CacheSlotReplace", "CacheWriteStorageLeaf", "CacheWriteStorageIndex", "CacheWriteBonsaiLeaf",
			"CacheWriteBonsaiIndex", "RPCMessages", "RPCRead", "RPCWrite", "RPCUncompressed", "RPCCompressed",
			"ComSelEmpty", "ComSelFound", "SQLPrepare", "SQLExecute", "SQLFetch", "DBEInsert", "DBEDelete", "DBEUpdate",
			"DBEFetch", "DBEDdOperation", "ProcCompile", "ProcExec", "ProcSQLPrepare", "ProcSQLExecute", "ProcSQLFetch",
			"TrigCompile", "TrigExec", "TrigSQLPrepare", "TrigSQLExecute", "TrigSQLFetch", "SAInsert", "SADelete",
			"SAUpdate", "SAFetch", "TransCommit", "TransAbort", "TransRollback", "TransReadonly", "TransBuf",
			"TransBufCleanup", "TransBufAdded", "TransBufRemoved", "TransValidate", "TransActive", "TransReadLevel",
			"IndWrite", "IndNomrgWrite", "LogWrite", "LogFileWrite", "LogNocpWrite", "LogSize", "SearchActive",
			"DbSize", "DbFreeSize", "MemSize", "MergeQuickstep", "MergeStep", "MergeStepPurge", "MergeStepUser",
			"MergeOper", "MergeCleanup", "MergeActive", "MergeNomrgWrite", "MergeFileWrite", "MergeFileRead",
			"MergeLevel", "BackupStep", "BackupActive", "CheckpointActive", "CheckpointCount", "CheckpointFileWrite",
			"CheckpointFileRead", "EstReadSamples", "SorterStartSort", "SorterAddRow", "SorterFetchRow",
			"SyncReplMsgForw", "SyncReplMsgGetr", "SyncReplMsgExec", "SyncMastMsgRead", "SyncMastMsgExec",
			"SyncMastMsgWrite", "SyncMastSubs", "LogFlushL", "LogFlushP", "LogGrpcommwkup", "LogFlushFull",
			"LogWaitFlush", "LogWriteqFullRec", "LogWriteqFullByt", "LogWriteqRecords", "LogWriteqBytes",
			"LogWriteqPendingBytes", "LogWriteqAdd", "LogWriteqWrite", "HSBOperationCount", "HSBCommitCount",
			"HSBPacketCount", "HSBFlushCount", "HSBCachedBytes", "HSBCachedOps", "HSBFlusherBytes", "HSBNotsentBytes",
			"HSBGroupedAcks", "HSBState", "HSBWaitCpmes", "HSBSecondaryQueues", "HSBLogReqcount", "HSBLogWaitct",
			"HSBLogFreespc", "HSBCatchupReqcnt", "HSBCatchupWaitcnt", "HSBCatchupFreespc", "HSBAloneFreespc",
			"TabcurCreate", "TabcurResetFull", "TabcurResetSmpl", "TabcurEstimate", "ThreadCount", "TransWaitReadlvl",
			"LockOk", "LockTimeout", "LockDeadlock", "LockDeadlockCheck", "LockDeadlockLoop", "LockWait", "LockCount",
			"DroppedSearchBuffers", "NumberOfSearchBuffers", "NOCHECKOperations", "MMECurNumOfLocks",
			"MMEMaxNumOfLocks", "MMECurNumOfLockChains", "MMEMaxNumOfLockChains", "MMELongestLockChainPath",
			"MMEMemUsedByTuples", "MMEMemUsedByIndexes", "MMEMemUsedByPageStructs", "MMEUnnecMutexedSearches",
			"MMENonmatchedRO", "MMENonmatchedEXCL", "MMEInsertsWithXGate", "MMEDeletesWithXGate",
			"MMEHotspotProtection", "MMEFfmemPrivctxInit", "MMEFfmemPrivctxDone", "PostedEventsQueue",
			"IndexSearchBoth", "IndexSearchStorage", "BtreeNodeSearchKeys", "BtreeNodeSearchMismatch",
			"BtreeNodeBuildMismatch", "BtreeNodeSplit", "BtreeNodeRelocate", "BtreeNodeDeleteEmpty",
			"BtreeNodeExclusive", "BtreeKeyRead", "BtreeKeyReadDelete", "BtreeKeyReadOldversion", "BtreeKeyReadAbort",
			"BtreeStorageLeafLen", "BtreeStorageIndexLen", "BtreeBonsaiLeafLen", "BtreeBonsaiIndexLen",
			"BonsaitreeHeight", "BtreeLockNode", "BtreeLockTree", "BtreeLockFullPath", "BtreeLockPartialPath",
			"BtreeGetNoLock", "BtreeGetSharedLock", "PessimisticGateWait", "MergeGateWait", "StorageGateWait",
			"BonsaiGateWait", "ActionGateWait", "MMEPagesGateWait", "MMEIndexGateWait", "GateWait",
			"LogreaderSpmReqcount", "LogreaderSpmWaitct", "LogreaderSpmFreespc", "LogreaderLogdataQueueLen",
			"LogreaderRecordQueueLen", "LogreaderStmtQueueLen", "LogreaderOpenCursors", "LogreaderRecordsProcessed",
			"LogreaderRecordsSent", "LogreaderCommitsProcessed", "LogreaderCommitsSent", "LogreaderMessagesSent",
			"LogreaderCatchupState", "LogreaderCatchupQueueLen", "LogreaderCatchupQueueSize",
			"LogreaderPendingQueueLen", "LogreaderMemcacheQueueLen", "LogreaderBatchQueueLen",
			"LogreaderFlushBatchFull", "LogreaderFlushBatchForce", "TSAppliedTransactions",
			"PassthroughOpenConnections", "PassthroughOpenStatements", "PassthroughReads", "PassthroughNonReads",
			"PassthroughCommits", "PassthroughRollbacks", "PassthroughResultCnv", "PassthroughParamCnv",
			"PassthroughFailures", "PassthroughReprepare", "XATransStart", "XATransEnd", "XATransResume",
			"XATransPrepare", "XATransCommit", "XATransRollback", "XATransForget", "XATransRecover", "XATransActive",
			"SMAConnectionCount", "SMASharedMemoryUsed", "DBActiongateLockTimeLatest", "DBActiongateLockTimeSum",
			"DBActiongateLockCount"
	};

	/** the counters H2 keeps a figure for, in the order of MEASURE's columns */
	private static final List<String> MEASURED = Arrays.asList("FileRead", "FileWrite", "DbSize", "LockCount", "TransActive",
			"SQLExecute");

	private static final String MEASURE = "SELECT (SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = ?),"
			+ " (SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = ?),"
			+ " (SELECT CAST(SETTING_VALUE AS BIGINT) / 1024 FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = ?),"
			+ " (SELECT COUNT(*) FROM INFORMATION_SCHEMA.LOCKS),"
			+ " (SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE CONTAINS_UNCOMMITTED),"
			+ " (SELECT COALESCE(SUM(EXECUTION_COUNT), 0) FROM INFORMATION_SCHEMA.QUERY_STATISTICS"
			+ " WHERE SQL_STATEMENT NOT LIKE ? AND SQL_STATEMENT NOT LIKE ? AND SQL_STATEMENT NOT LIKE ?)";

	static {
		try {
			DriverManager.registerDriver(new SolidDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = url.substring(PREFIX.length()).split("/", 3);
		String user = parts.length > 1 ? parts[1] : info.getProperty("user");
		String password = parts.length > 2 ? parts[2] : info.getProperty("password");
		String h2url;
		if (parts[0].startsWith("localserver")) {
			h2url = SolidServerControl.localUrl();
			if (h2url == null) {
				throw new SQLException("no solidDB server runs in this JVM");
			}
		} else {
			h2url = "jdbc:h2:tcp://" + parts[0] + "/" + SolidServerControl.DATABASE;
		}
		Connection con = DriverManager.getConnection(h2url, user, password);
		String closed = null;
		try {
			closed = get(con, "SRV.CLOSED");
		} catch (SQLException e) {
			// a plain H2 TCP server (no SolidServerControl) has no _SYSTEM tables
		}
		if ("yes".equals(closed)) {
			con.close();
			throw new SQLException("solidDB server is closed: " + url);
		}
		return (Connection) wrap(Connection.class, new Handler(con, con, h2url, user, password, null));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object wrap(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SolidDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static String get(Connection con, String name) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT VAL FROM _SYSTEM.SYS_PARAMETERS WHERE NAME = ?");
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	private static void set(Connection con, String name, String value) throws SQLException {
		PreparedStatement ps = con.prepareStatement("MERGE INTO _SYSTEM.SYS_PARAMETERS KEY (NAME) VALUES (?, ?)");
		try {
			ps.setString(1, name);
			ps.setString(2, value);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * ADMIN COMMAND 'perfmon': one row per counter, text "<counter>: <value> <value>" (the figure at this call, in the
	 * column of the last interval and of the whole run); the counters H2 keeps a figure for are measured, the others
	 * are 0. The query statistics that count the statements executed are turned on at the first call; statements on
	 * INFORMATION_SCHEMA and _SYSTEM (this stand-in's own) are not counted.
	 */
	private static SimpleResultSet perfmon(Connection con) throws SQLException {
		Statement st = con.createStatement();
		st.execute("SET QUERY_STATISTICS TRUE");
		st.close();
		long[] figures = new long[MEASURED.size()];
		PreparedStatement ps = con.prepareStatement(MEASURE);
		try {
			String[] params = { "info.FILE_READ", "info.FILE_WRITE", "info.FILE_SIZE", "%INFORMATION\\_SCHEMA.%", "%\\_SYSTEM.%",
					"SET QUERY\\_STATISTICS %" };
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			for (int i = 0; i < figures.length; i++) {
				figures[i] = rs.getLong(i + 1);
			}
		} finally {
			ps.close();
		}
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("RC", Types.INTEGER, 10, 0);
		rs.addColumn("TEXT", Types.VARCHAR, 254, 0);
		for (String counter : PERFMON) {
			int i = MEASURED.indexOf(counter);
			long value = i < 0 ? 0 : figures[i];
			rs.addRow(0, counter + ": " + value + " " + value);
		}
		return rs;
	}

	/**
	 * A connection, a statement of it, or (target null) a prepared ADMIN COMMAND or replication statement.
	 */
	private static class Handler implements InvocationHandler {
		private final Object target;
		private final Connection con;
		private final String url;
		private final String user;
		private final String password;
		private final String sql;
		/** answer of the last statement this stand-in answered itself */
		private Object last;

		Handler(Object target, Connection con, String url, String user, String password, String sql) {
			this.target = target;
			this.con = con;
			this.url = url;
			this.user = user;
			this.password = password;
			this.sql = sql;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			} else if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if ((name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")) && args != null
					&& args[0] instanceof String) {
				args[0] = NEXTVAL.matcher((String) args[0]).replaceAll("NEXT VALUE FOR $1");
			}
			if (target == con && name.equals("prepareStatement") && answers((String) args[0])) {
				return wrap(PreparedStatement.class, new Handler(null, con, url, user, password, (String) args[0]));
			}
			String q = null;
			if (name.startsWith("execute") && !name.equals("executeBatch")) {
				q = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql;
			}
			if (q != null && target != con && answers(q)) {
				last = answer(q);
				if (name.equals("executeQuery")) {
					if (last instanceof ResultSet) {
						return last;
					}
					throw new SQLException("no result set: " + q);
				} else if (name.equals("execute")) {
					return last instanceof ResultSet;
				}
				return m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
			}
			if (last != null || target == null) {
				if (name.equals("getResultSet")) {
					return last instanceof ResultSet ? last : null;
				} else if (name.equals("getUpdateCount")) {
					return last instanceof ResultSet || last == null ? -1 : 0;
				} else if (name.equals("getMoreResults")) {
					last = null;
					return false;
				}
			}
			if (target == null) {
				if (name.equals("close")) {
					last = null;
					return null;
				} else if (name.equals("getConnection")) {
					return con;
				}
				// Any other call fails here, such as getWarnings, setQueryTimeout or
				// clearParameters on a prepared ADMIN COMMAND or replication statement. solidDB's
				// own prepared statements support these calls.
				throw new SQLFeatureNotSupportedException(name + " on " + sql);
			}
			if (q != null) {
				last = null;
			}
			Object result;
			try {
				result = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (target == con && name.equals("createStatement")) {
				return wrap(Statement.class, new Handler(result, con, url, user, password, null));
			} else if (target == con && name.equals("getMetaData")) {
				return wrap(DatabaseMetaData.class, new Handler(result, con, url, user, password, null));
			} else if (target instanceof DatabaseMetaData && name.equals("getTables")) {
				return userTables((ResultSet) result);
			}
			return result;
		}

		/**
		 * solidDB lists its system tables under _SYSTEM, where this stand-in keeps its own; H2's are left out.
		 */
		private ResultSet userTables(ResultSet rs) throws SQLException {
			ResultSetMetaData md = rs.getMetaData();
			SimpleResultSet tables = new SimpleResultSet();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				tables.addColumn(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
			}
			while (rs.next()) {
				if (!"INFORMATION_SCHEMA".equals(rs.getString(2))) {
					Object[] row = new Object[md.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					tables.addRow(row);
				}
			}
			rs.close();
			return tables;
		}

		private boolean answers(String q) {
			return ADMIN.matcher(q).matches() || SYNC.matcher(q).matches();
		}

		/**
		 * ADMIN COMMAND: a result set; replication statement: kept in this connection's transaction.
		 */
		private Object answer(String q) throws SQLException {
			Matcher a = ADMIN.matcher(q);
			if (!a.matches()) {
				// A replication statement is only stored as text and never carried out, so no
				// publication, registration, subscription or synchronization takes place. solidDB
				// runs these statements.
				PreparedStatement ps = con.prepareStatement("INSERT INTO _SYSTEM.SYS_SYNC_REGISTRATIONS (STMT) VALUES (?)");
				try {
					ps.setString(1, q.trim());
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				return 0;
			}
			String c = a.group(1).trim().replaceAll("\\s+", " ");
			String lc = c.toLowerCase();
			int rc = 0;
			String text;
			Connection state = DriverManager.getConnection(url, user, password);
			try {
				if (lc.equals("close")) {
					set(state, "SRV.CLOSED", "yes");
					text = "closed";
				} else if (lc.equals("hsb state")) {
					text = get(state, "HSB.STATE");
				} else if (lc.startsWith("hsb set ") && HSB_SET.contains(lc.substring(8))) {
					text = lc.substring(8).toUpperCase();
					set(state, "HSB.STATE", text);
				} else if (lc.startsWith("parameter ")) {
					String p = c.substring(10);
					int e = p.indexOf('=');
					if (e > 0) {
						text = p.substring(e + 1).trim();
						set(state, p.substring(0, e).trim().toUpperCase(), text);
					} else {
						text = get(state, p.trim().toUpperCase());
						if (text == null) {
							rc = 1;
							text = "no parameter " + p;
						}
					}
				} else if (lc.equals("hsb netcopy")) {
					netcopy(state);
					text = "SUCCESS";
					set(state, "HSB.COPY", text);
				} else if (lc.equals("hsb status copy")) {
					text = get(state, "HSB.COPY");
					if (text == null) {
						rc = 1;
						text = "NOT STARTED";
					}
				} else if (lc.equals("perfmon")) {
					return perfmon(state);
				} else if (lc.equals("hsb connect")) {
					// Only the two HSB.STATE rows change here, and none of the primary's data or
					// log reaches the secondary. In solidDB, hsb connect also starts a catch-up
					// that brings the secondary up to date.
					Connection peer = peer(state);
					try {
						text = get(peer, "HSB.STATE");
						if (text != null && text.startsWith("SECONDARY")) {
							set(peer, "HSB.STATE", "SECONDARY ACTIVE");
							set(state, "HSB.STATE", "PRIMARY ACTIVE");
							text = "CONNECTED";
						} else {
							rc = 1;
							text = "peer is not a secondary: " + text;
						}
					} finally {
						peer.close();
					}
				} else {
					rc = 1;
					text = "unknown command: " + c;
				}
			} catch (SQLException e) {
				rc = e.getErrorCode() != 0 ? e.getErrorCode() : 1;
				text = e.getMessage();
			} finally {
				state.close();
			}
			SimpleResultSet rs = new SimpleResultSet();
			rs.addColumn("RC", Types.INTEGER, 10, 0);
			rs.addColumn("TEXT", Types.VARCHAR, 254, 0);
			rs.addRow(rc, text);
			return rs;
		}

		/**
		 * The secondary named by HotStandby.Connect (tcp [host] port), same user and password.
		 */
		private Connection peer(Connection state) throws SQLException {
			String connect = get(state, "HOTSTANDBY.CONNECT");
			if (connect == null) {
				throw new SQLException("HotStandby.Connect is not set");
			}
			String[] w = connect.trim().split("\\s+");
			String host = w.length > 2 ? w[1] : "localhost";
			return DriverManager.getConnection("jdbc:h2:tcp://" + host + ":" + w[w.length - 1] + "/"
					+ SolidServerControl.DATABASE, user, password);
		}

		/**
		 * Copies the tables of schema PUBLIC, with their rows, to the secondary.
		 */
		private void netcopy(Connection state) throws SQLException {
			Connection peer = peer(state);
			try {
				Statement from = state.createStatement();
				Statement to = peer.createStatement();
				ResultSet rs = from.executeQuery("SCRIPT NOPASSWORDS NOSETTINGS DROP SCHEMA PUBLIC");
				while (rs.next()) {
					String s = rs.getString(1);
					if (!s.startsWith("--") && !s.startsWith("CREATE USER")) {
						to.execute(s);
					}
				}
				from.close();
				to.close();
			} finally {
				peer.close();
			}
		}
	}
}
