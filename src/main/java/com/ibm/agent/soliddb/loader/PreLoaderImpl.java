/*
 * Copies rows from one database to another. load runs SQL from loadInfo on a source connection and
 * holds the rows in memory, and inject writes them through other SQL on a target connection in
 * committed chunks with retries. For preload, load reads through a cursor that walks the preload
 * statements in order and keeps its place between calls, so repeated windowed calls hand out
 * successive batches. loadInfo, regionLoadInfo and systemParamValueSet must be set first, since
 * statement parameters are bound from them.
 */
package com.ibm.agent.soliddb.loader;

import com.ibm.agent.config.Log;
import com.ibm.agent.impl.JDBCConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class PreLoaderImpl implements Loader {
	private static final String COMPONENT = PreLoaderImpl.class.getName();
	
	/**
	 * Records per commit in inject, e.g. 2500 records go in chunks of 1000, 1000 and 500, each
	 * committed on its own.
	 */
	private static final int COMMIT_NUMBER = 1000;

	/**
	 * Attempts per chunk, counting the first; the tenth failure of one chunk ends the call.
	 */
	private static final int MAX_RETRY = 10;
	
	protected String recordName = null;

	private String loadDataSourceName = null;

	private String injectDataSourceName = null;

	protected LoadInfo loadInfo = null;

	protected RegionLoadInfo regionLoadInfo = null;

	private Collection<ResultValueSet> results = null;

	protected SystemParamValueSet systemParamValueSet = null;

	private final String regionName;

	private JDBCConnectionManager jdbcConnectionManager = null;

	private Connection loadConnection = null;

	private Connection injectConnection = null;
	
	/**
	 * Created on the first windowed load and kept afterwards, so later loads continue from its
	 * position and ignore the connection and SQL passed to them.
	 */
	private PreloadStatementCursor preloadStatementCursor = null;

	public PreLoaderImpl(String regionName) {
		this.regionName = regionName;
	}

	public void setJDBCConnectionManager(JDBCConnectionManager cm) {
		jdbcConnectionManager = cm;
	}

	public JDBCConnectionManager getJDBCConnectionManager() {
		return jdbcConnectionManager;
	}

	public void setLoadConnection(Connection con) {
		loadConnection = con;
	}

	public Connection getLoadConnection() {
		return loadConnection;
	}

	public void setInjectConnection(Connection con) {
		injectConnection = con;
	}

	public Connection getInjectConnection() {
		return injectConnection;
	}

	public void setSystemParamValueSet(SystemParamValueSet set) {
		systemParamValueSet = set;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRecordName(String name) {
		recordName = name;
	}

	public void setLoadInfo(LoadInfo load) {
		loadInfo = load;
	}
	
	public void setRegionLoadInfo(RegionLoadInfo pi) {
		regionLoadInfo = pi;
	}

	public void setLoadDataSourceName(String name) {
		loadDataSourceName = name;
	}

	public void setInjectDataSourceName(String name) {
		injectDataSourceName = name;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getLoadDataSourceName() {
		return loadDataSourceName;
	}

	public String getInjectDataSourceName() {
		return injectDataSourceName;
	}

	/**
	 * Size of the batch held for inject, as set by the last load or setInsertData.
	 */
	public int numberOfLoadedData() {
		return results.size();
	}

	/**
	 * Replaces results with the next batch of at most window rows, e.g. window 500 over 1200 rows
	 * gives 500, 500, 200 and then 0 on successive calls. A null preload SQL returns 0 and keeps
	 * the old batch.
	 */
	public int load(Connection con, int window) throws SQLException {
		Collection<SQLStatement> col = loadInfo.getPreloadLoadSQL();
		if (col == null) return 0;

		results = load(con, col, window);

		return results.size();
	}

	public int inject(Connection con) throws SQLException {
		if (results==null || results.size()==0) return 0;
		return inject(con, loadInfo.getPreloadInjectSQL(), results);
	}

	/**
	 * Preload keeps no change log, so there is nothing to clear.
	 */
	public void clearLog(Connection con) throws Exception {
		// do nothing
	}

	protected Collection<ResultValueSet> load(Connection con, Collection<SQLStatement> loadSQL, int window)
			throws SQLException {
		LinkedList<ResultValueSet> logs = new LinkedList<ResultValueSet>();

		if (preloadStatementCursor==null) {
			preloadStatementCursor = new PreloadStatementCursor(con, loadSQL, regionLoadInfo, systemParamValueSet); 
		}
		
		for (int i=0;i<window;i++) {
			ResultValueSet rvs = preloadStatementCursor.getNext();
			if (rvs==null) break;
			logs.add(rvs);
		}

		return logs;
	}

	/**
	 * Every statement runs to completion in turn, and all their rows go into one list in statement
	 * order.
	 */
	protected Collection<ResultValueSet> load(Connection con, Collection<SQLStatement> loadSQL) throws SQLException {
		LinkedList<ResultValueSet> logs = new LinkedList<ResultValueSet>();

		for (SQLStatement stmt : loadSQL) {
			load(con, stmt, logs);
		}

		return logs;
	}

	/**
	 * Each row becomes a ResultValueSet holding every column in JDBC order from 1, with the
	 * statement bound using a null row. Closing the statement in finally also closes its
	 * ResultSet.
	 */
	private void load(Connection con, SQLStatement loadSQL, Collection<ResultValueSet> logs) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = loadSQL.prepareStatement(con);
			loadSQL.setParameters(stmt, regionLoadInfo, null, systemParamValueSet);

			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int numCol = md.getColumnCount();

			int c = 0;

			while (rs.next()) {
				ResultValueSet rec = new ResultValueSet();

				int col = 1;

				for (int i = 0; i < numCol; i++) {
					rec.add(new ResultValue(rs.getObject(col)));
					col++;
				}

				logs.add(rec);
				c++;
			}

		} catch (SQLException e) {
			// The error is logged with the record name and SQL, then rethrown unchanged.
			Log.error("CET00038E", COMPONENT, "load", recordName, loadSQL);
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Each chunk is written in its own transaction, so chunks committed before a failure stay
	 * written. The return counts records for which at least one statement changed a row, not the
	 * total rows changed.
	 */
	protected int inject(Connection con, Collection<SQLStatement> injectSQL, Collection<ResultValueSet> results)
			throws SQLException {
		// One more chunk than the quotient. 2500 records give 3 chunks, and exactly 2000 also give
		// 3, the last one empty and committed with no writes.
		int n = (results.size() / COMMIT_NUMBER) + 1;
		ArrayList<ResultValueSet>[] list = new ArrayList[n];

		for (int i = 0; i < n; i++) {
			ArrayList<ResultValueSet> set = new ArrayList<ResultValueSet>(COMMIT_NUMBER);
			list[i] = set;
		}

		int c = 0;
		for (ResultValueSet r : results) {
			// Record c goes to chunk c / 1000, e.g. record 1500 to chunk 1.
			int i = c / COMMIT_NUMBER;
			list[i].add(r);
			c++;
		}

		int updatedN = 0;
		for (int i = 0; i < list.length; i++) {
			ArrayList<ResultValueSet> set = list[i];
			int retry = 0;

			while (true) {
				// Statements are prepared fresh on each attempt and closed in finally, so a retry
				// never reuses a statement from a failed attempt.
				PreparedStatement[] stmtArray = new PreparedStatement[injectSQL.size()];
				SQLStatement[] sqlArray = new SQLStatement[injectSQL.size()];

				try {
					int n0 = 0;
					int batchUpdatedN = 0;

					int stmtCount = 0;

					for (SQLStatement sql : injectSQL) {
						// The SQL text is passed to the logger only when debug logging is on.
						if (Log.debugEnabled()) {
							Log.debug("CET00148D", COMPONENT, "inject", recordName, sql.getSQL());
						}

						PreparedStatement stmt = sql.prepareStatement(con);

						sqlArray[stmtCount] = sql;
						stmtArray[stmtCount] = stmt;

						stmtCount++;
					}

					// Every inject statement runs for each record in order with that record's
					// values bound. Clearing parameters after each run keeps one record's values
					// from carrying into the next.
					for (ResultValueSet rec : set) {
						boolean updated = false;

						for (int j = 0; j < sqlArray.length; j++) {
							PreparedStatement stmt = stmtArray[j];
							SQLStatement sql = sqlArray[j];

							sql.setParameters(stmt, regionLoadInfo, rec, systemParamValueSet);

							n0 = stmt.executeUpdate();

							if (n0 > 0) {
								updated = true;
							}

							stmt.clearParameters();
						}

						if (updated) {
							batchUpdatedN++;
						}
					}

					// The chunk's count is added only after commit, so an attempt that fails and
					// is retried is never counted.
					con.commit();
					updatedN += batchUpdatedN;

					break;

				} catch (Exception e) {
					e.printStackTrace();

					Log.warning("CET00062W", COMPONENT, "inject");

					// Any exception rolls back the whole chunk and waits one second before the
					// chunk restarts from its first record. An interrupt during the wait is
					// printed and the retry goes ahead.
					con.rollback();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					retry++;
					// On the tenth failure the chunk is abandoned with an SQLException carrying
					// state CETAI and code 99999; earlier chunks remain committed.
					if (retry == MAX_RETRY) {
						Log.error("CET00037E", COMPONENT, "inject");
						throw new SQLException("failed to inject records. this server should be stopped", "CETAI",
								99999);
					}
				} finally {
					for (int j = 0; j < stmtArray.length; j++) {
						if (stmtArray[j] != null) {
							stmtArray[j].close();
						}
					}
				}
			}
		}

		return updatedN;
	}

	/**
	 * Preload yields only insert-style data, so the delete and update getters return null and
	 * their setters ignore input.
	 */
	public Collection<ResultValueSet> getDeleteData() {
		return null;
	}

	public Collection<ResultValueSet> getInsertData() {
		return results;
	}

	public Collection<ResultValueSet> getUpdateData() {
		return null;
	}

	public void setDeleteData(Collection<ResultValueSet> data) {
		// do nothing
	}

	/**
	 * Replaces the batch that the next inject writes.
	 */
	public void setInsertData(Collection<ResultValueSet> data) {
		results = data;
	}

	public void setUpdateData(Collection<ResultValueSet> data) {
		// do nothing
	}
	
	/**
	 * Keeps one query open between calls, so rows come out statement by statement without reading
	 * whole result sets up front.
	 */
	static class PreloadStatementCursor {
		Connection con = null;
		
		SQLStatement[] loadSQLs; 
		
		ResultSet currentResult = null;
		PreparedStatement currentStatement = null;
		ResultSetMetaData  currentResultSetMetaData = null;
		/**
		 * Index of the next statement to open; it equals the array length once all have been
		 * opened.
		 */
		int currentPos = 0;
		
		RegionLoadInfo regionLoadInfo = null;
		SystemParamValueSet systemParamValueSet = null;
		
		PreloadStatementCursor(Connection con, Collection<SQLStatement> loadSQLs, RegionLoadInfo regionLoadInfo, SystemParamValueSet systemParamValueSet) {
			this.con = con;
			this.loadSQLs = new SQLStatement[loadSQLs.size()];
			
			this.regionLoadInfo = regionLoadInfo;
			this.systemParamValueSet = systemParamValueSet;
			
			int i = 0;
			for (SQLStatement stmt: loadSQLs) {
				this.loadSQLs[i++] = stmt;
			}
		}
		
		/**
		 * Returns the next row, or null once every statement is used up. Statements that return no
		 * rows are passed over inside the loop, and an exhausted query is closed before the next
		 * one opens.
		 */
		ResultValueSet getNext() throws SQLException {
			try {
				while (true) {
					if (currentResult==null) {
						//	no result left
						if (currentPos==loadSQLs.length) return null;
					
						//	next target
						SQLStatement loadSQL = loadSQLs[currentPos];
					
						currentStatement = loadSQL.prepareStatement(con); 
						loadSQL.setParameters(currentStatement, regionLoadInfo, null, systemParamValueSet);
	
						currentResult = currentStatement.executeQuery();
						currentResultSetMetaData = currentResult.getMetaData();
						
						// Advanced only after the query opens. A failure while preparing or
						// executing leaves the same statement for the next call, while a failure
						// while reading rows moves on to the following one.
						currentPos++;
					}
		
					if (currentResult.next()) {
						int numCol = currentResultSetMetaData.getColumnCount();
						ResultValueSet rec = new ResultValueSet();
						
						int col = 1;
					
						for (int i = 0; i<numCol; i++) {
							rec.add(new ResultValue(currentResult.getObject(col)));
							col++;
						}
					
						return rec;
					}
					else {
						//	next target
						currentStatement.close();
						
						currentStatement = null;
						currentResult = null;
						currentResultSetMetaData = null;
					}
				}	
			} catch (SQLException e) {
				// The open statement is closed and the state reset, so the next call opens a new
				// query instead of reading the failed one.
				if (currentStatement!=null) {
					currentStatement.close();
				}
				
				currentStatement = null;
				currentResult = null;
				currentResultSetMetaData = null;
				
				e.printStackTrace();
				throw e;
			}
		}
	}
}
