/*
 * Extends the preload loader to pick up ongoing changes. Each load pass runs the insert, update
 * and delete load SQL from loadInfo, keeps only the rows loadInfo reports as new, and stores them
 * in three fields. inject then writes each stored set with its own inject SQL through the parent's
 * chunked, retrying inject, and clearLog runs the matching log-clear SQL. inject reads only what
 * the fields hold, which load or the setters fill.
 */
package com.ibm.agent.soliddb.loader;

import com.ibm.agent.config.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class LoaderImpl extends PreLoaderImpl {
	private static final String COMPONENT = LoaderImpl.class.getName();

	/**
	 * Each of the three result fields is set only when its section's load SQL is non-null or its
	 * setter is called, so a pass that skips a section leaves the earlier value for inject.
	 */
	private Collection<ResultValueSet> insertResults = null;

	private Collection<ResultValueSet> updateResults = null;

	private Collection<ResultValueSet> deleteResults = null;

	public LoaderImpl(String regionName) {
		super(regionName);
	}

	/**
	 * The window argument is not used. Each section runs all its statements through the unwindowed
	 * load, and the return sums the sizes of the newly found subsets, e.g. 3 new inserts, 0
	 * updates and 2 deletes return 5.
	 */
	@Override
	public int load(Connection con, int window) throws SQLException {
		
		// insert loading
		
		Collection<SQLStatement> insertLoadSQL = loadInfo.getUpdateInsertLoadSQL();
		int ret = 0;
		if (insertLoadSQL!=null) {
			Collection<ResultValueSet> list = load(con, insertLoadSQL);
			// The new subset is taken from loadInfo before the full list replaces the one loadInfo
			// holds.
			insertResults = loadInfo.getNewlyInsertedRecords(list);
			loadInfo.setInsertedRecords(list);
			
			ret += insertResults.size();
		}
		
		// update loading
		
		Collection<SQLStatement> updateLoadSQL = loadInfo.getUpdateUpdateLoadSQL();
		if (updateLoadSQL!=null) {
			Collection<ResultValueSet> list = load(con, updateLoadSQL);
			updateResults = loadInfo.getNewlyUpdatedRecords(list);
			loadInfo.setUpdatedRecords(list);
			ret += updateResults.size();
		}

		// delete loading
		
		Collection<SQLStatement> deleteLoadSQL = loadInfo.getUpdateDeleteLoadSQL();
		if (deleteLoadSQL!=null) {
			Collection<ResultValueSet> list = load(con, deleteLoadSQL);
			deleteResults = loadInfo.getNewlyDeletedRecords(list);
			loadInfo.setDeleteRecords(list);
			ret += deleteResults.size();
		}
		
		return ret;
	}
	
	/**
	 * Sections run in insert, update, delete order. One is skipped when its stored set is null or
	 * its inject SQL is null, and the return adds up the parent's per-section counts.
	 */
	@Override
	public int inject(Connection con) throws SQLException {
		int ret = 0;
		
		// insert injecting
		
		if (insertResults!=null) {
			Collection<SQLStatement> inject = loadInfo.getUpdateInsertInjectSQL();
			if (inject!=null) {
				ret += inject(con, inject, insertResults);
			}
		}
		
		// update injecting
		
		if (updateResults!=null) {
			Collection<SQLStatement> inject = loadInfo.getUpdateUpdateInjectSQL();
			if (inject!=null) {
				ret += inject(con, inject, updateResults);
			}
		}
		
		// delete injecting
		
		if (deleteResults!=null) {
			Collection<SQLStatement> inject = loadInfo.getUpdateDeleteInjectSQL();
			if (inject!=null) {
				ret += inject(con, inject, deleteResults);
			}
		}
		
		return ret;
	}
	
	/**
	 * Each section's log-clear statements run in insert, update, delete order, and the first one
	 * that throws stops the rest.
	 */
	@Override
	public void clearLog(Connection con) throws Exception {
		
		Collection<SQLStatement> clearLogInsertSQL = loadInfo.getUpdateInsertLogClearSQL();
		if (clearLogInsertSQL!=null) {
			clearLog(con, clearLogInsertSQL);
		}

		Collection<SQLStatement> clearLogUpdateSQL = loadInfo.getUpdateUpdateLogClearSQL();
		if (clearLogUpdateSQL!=null) {
			clearLog(con, clearLogUpdateSQL);
		}

		Collection<SQLStatement> clearLogDeleteSQL = loadInfo.getUpdateDeleteLogClearSQL();
		if (clearLogDeleteSQL!=null) {
			clearLog(con, clearLogDeleteSQL);
		}
	}

	public Collection<ResultValueSet> getDeleteData() {
		return deleteResults;
	}

	public Collection<ResultValueSet> getInsertData() {
		return insertResults;
	}

	public Collection<ResultValueSet> getUpdateData() {
		return updateResults;
	}
	
	public void setDeleteData(Collection<ResultValueSet> data) {
		deleteResults = data;
	}

	public void setInsertData(Collection<ResultValueSet> data) {
		insertResults = data;
	}

	public void setUpdateData(Collection<ResultValueSet> data) {
		updateResults = data;
	}
	
	private void clearLog(Connection con, Collection<SQLStatement> clearLogSQL) throws Exception {
		for (SQLStatement stmt: clearLogSQL) {
			clearLog(con, stmt);
		}
	}
	
	/**
	 * The statement is bound with a null row, run as an update and closed in finally. A count
	 * above zero is logged at debug level, and any failure is logged with the record name and
	 * rethrown.
	 */
	private void clearLog(Connection con, SQLStatement clearLogSQL) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = clearLogSQL.prepareStatement(con);
			clearLogSQL.setParameters(stmt, regionLoadInfo, null, systemParamValueSet);
				
			int c = stmt.executeUpdate();
			
			if (c>0) {
				Log.debug("CET00147D", COMPONENT, "clearLog", c, clearLogSQL);	
			}
		} catch (Exception e) {
			Log.error("CET00029E", COMPONENT, "clearLog", recordName, clearLogSQL);
			e.printStackTrace();
			throw e;
		} 
		finally {
			if (stmt!=null) {
				stmt.close();
			}
		}
	}
}
