/*
 * Holds loader settings for one record type: SQL statement lists for a preload phase and for
 * insert, update and delete phases, region infos, an update interval and primary-key column
 * indices. It also keeps state across runs. The setLast* and set*Records methods write staged
 * fields, the getters read committed ones, and commit moves the staged values over and clears the
 * staged maps. Snapshots are keyed by a PrimaryKey built from the configured columns, and the
 * getNewly* methods use the committed snapshot to drop records that are already known.
 */
package com.ibm.agent.soliddb.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LoadInfo {
	
	@SuppressWarnings("unused")
	final private static String COMPONENT = LoadInfo.class.getName();
	

	/**
	 * Fixed at construction and shown by toString.
	 */
	private final String recordType;
	/**
	 * Each statement list stays null until its first add, and its getter returns that null or the
	 * live list itself.
	 */
	private ArrayList<SQLStatement> preloadLoadSQL;
	private ArrayList<SQLStatement> preloadInjectSQL;
	private ArrayList<SQLStatement> updateInsertLoadSQL;
	private ArrayList<SQLStatement> updateInsertInjectSQL;
	private ArrayList<SQLStatement> updateInsertLogClearSQL;
	private ArrayList<SQLStatement> updateUpdateLoadSQL;
	private ArrayList<SQLStatement> updateUpdateInjectSQL;
	private ArrayList<SQLStatement> updateUpdateLogClearSQL;
	private ArrayList<SQLStatement> updateDeleteLoadSQL;
	private ArrayList<SQLStatement> updateDeleteInjectSQL;
	private ArrayList<SQLStatement> updateDeleteLogClearSQL;
	private List<RegionLoadInfo> regionLoadInfos = null;
	/**
	 * Becomes true once any added preload-load statement reports hasSQLParam, and never goes back
	 * to false.
	 */
	private boolean hasPreloadLoadSQLParam = false;
	/**
	 * Stays at -1 until setUpdateInterval is called; this class only stores it.
	 */
	private long updateInterval = -1;
	/**
	 * Subtracted from the committed last update time in getLogClearMargin.
	 */
	private long logClearMargin = 0;
	/**
	 * Column positions as decimal strings, counted from 1: {"1","3"} keys on the first and third
	 * values of each ResultValueSet. While this is null, the set*Records methods do nothing.
	 */
	private String[] primaryKey = null;
	private long lastUpdateTime = 0;
	private long lastLoadTime = 0;
	/**
	 * Committed snapshots read by the getNewly* methods; null means no filtering is done.
	 */
	private HashMap<PrimaryKey, ResultValueSet> insert = null;
	private HashMap<PrimaryKey, ResultValueSet> update = null;
	private HashMap<PrimaryKey, ResultValueSet> delete = null;

	/**
	 * Staged values written by the setters and moved into the committed fields by commit.
	 */
	private long transientLastUpdateTime = 0;
	private long transientLastLoadTime = 0;
	private HashMap<PrimaryKey, ResultValueSet> transientInsert = null;
	private HashMap<PrimaryKey, ResultValueSet> transientUpdate = null;
	private HashMap<PrimaryKey, ResultValueSet> transientDelete = null;

	public LoadInfo(String recordType) {
		this.recordType = recordType;
	}

	public void setLogClearMargin(long margin) {
		this.logClearMargin = margin;
	}

	/**
	 * Returns 0 when no update time is committed; otherwise lastUpdateTime minus the margin,
	 * floored at 0. Example: a time of 1000 and a margin of 300 give 700, while a margin of 1500
	 * gives 0.
	 */
	public long getLogClearMargin() {
		if (this.lastUpdateTime == 0) {
			return this.lastUpdateTime;
		}
		long t = this.lastUpdateTime - this.logClearMargin;
		if (t < 0) {
			return 0;
		}
		return t;

	}

	public void setPrimaryKey(String[] key) {
		this.primaryKey = key;
	}

	public String[] getPrimaryKey() {
		return this.primaryKey;
	}

	/**
	 * Builds a new staged map that replaces any earlier one. Without a primary key the staged map
	 * is left as it was. Until commit, getNewlyInsertedRecords still filters against the old
	 * snapshot.
	 */
	public void setInsertedRecords(Collection<ResultValueSet> col) {
		if (this.primaryKey == null) {
			return;
		}
		this.transientInsert = new HashMap<>();
		this.setRecords(this.transientInsert, col);
	}

	public void setUpdatedRecords(Collection<ResultValueSet> col) {
		if (this.primaryKey == null) {
			return;
		}
		this.transientUpdate = new HashMap<>();
		this.setRecords(this.transientUpdate, col);
	}

	public void setDeleteRecords(Collection<ResultValueSet> col) {
		if (this.primaryKey == null) {
			return;
		}
		this.transientDelete = new HashMap<>();
		this.setRecords(this.transientDelete, col);
	}

	/**
	 * With no committed snapshot, returns the argument collection itself rather than a copy;
	 * otherwise returns a new list of the records that are not matched.
	 */
	public Collection<ResultValueSet> getNewlyInsertedRecords(Collection<ResultValueSet> col) {
		if (this.insert == null) {
			return col;
		}
		return this.getNewRecords(this.insert, col);
	}

	public Collection<ResultValueSet> getNewlyUpdatedRecords(Collection<ResultValueSet> col) {
		if (this.update == null) {
			return col;
		}
		return this.getNewRecords(this.update, col);
	}

	public Collection<ResultValueSet> getNewlyDeletedRecords(Collection<ResultValueSet> col) {
		if (this.delete == null) {
			return col;
		}
		return this.getNewRecords(this.delete, col);
	}

	public void setUpdateInterval(long interval) {
		this.updateInterval = interval;
	}

	public long getUpdateInterval() {
		return this.updateInterval;
	}

	public long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	/**
	 * Staged only: after a commit of 200, calling this with 500 still leaves getLastUpdateTime at
	 * 200 until the next commit.
	 */
	public void setLastUpdateTime(long time) {
		this.transientLastUpdateTime = time;
	}

	public long getLastLoadTime() {
		return this.lastLoadTime;
	}

	public void setLastLoadTime(long time) {
		this.transientLastLoadTime = time;
	}

	/**
	 * Copies every staged value, nulls included. A map that was not set again since the previous
	 * commit, or was skipped for lack of a primary key, becomes null, and its getNewly* method
	 * then returns its input unfiltered. Staged times are not cleared, so a commit without new
	 * setLast* calls keeps the same times.
	 */
	public void commit() {
		this.lastLoadTime = this.transientLastLoadTime;
		this.lastUpdateTime = this.transientLastUpdateTime;
		this.insert = this.transientInsert;
		this.update = this.transientUpdate;
		this.delete = this.transientDelete;
		this.transientInsert = null;
		this.transientUpdate = null;
		this.transientDelete = null;
	}

	/**
	 * If the SQLStatement constructor throws, the list may already exist but gains no entry and
	 * the flag is left unchanged.
	 */
	public void addPreloadLoadSQL(String sql) throws Exception {
		if (this.preloadLoadSQL == null) {
			this.preloadLoadSQL = new ArrayList<>(5);
		}
		SQLStatement st = new SQLStatement(sql);
		this.preloadLoadSQL.add(st);
		if (st.hasSQLParam()) {
			this.hasPreloadLoadSQLParam = true;
		}
	}

	public void addPreloadInjectSQL(String sql) throws Exception {
		if (this.preloadInjectSQL == null) {
			this.preloadInjectSQL = new ArrayList<>(5);
		}
		this.preloadInjectSQL.add(new SQLStatement(sql));
	}

	public void addUpdateInsertLoadSQL(String sql) throws Exception {
		if (this.updateInsertLoadSQL == null) {
			this.updateInsertLoadSQL = new ArrayList<>(5);
		}
		this.updateInsertLoadSQL.add(new SQLStatement(sql));
	}

	public void addUpdateInsertInjectSQL(String sql) throws Exception {
		if (this.updateInsertInjectSQL == null) {
			this.updateInsertInjectSQL = new ArrayList<>(5);
		}
		this.updateInsertInjectSQL.add(new SQLStatement(sql));
	}

	public void addUpdateInsertLogClearSQL(String sql) throws Exception {
		if (this.updateInsertLogClearSQL == null) {
			this.updateInsertLogClearSQL = new ArrayList<>(5);
		}
		this.updateInsertLogClearSQL.add(new SQLStatement(sql));
	}

	public void addUpdateUpdateLoadSQL(String sql) throws Exception {
		if (this.updateUpdateLoadSQL == null) {
			this.updateUpdateLoadSQL = new ArrayList<>(5);
		}
		this.updateUpdateLoadSQL.add(new SQLStatement(sql));
	}

	public void addUpdateUpdateInjectSQL(String sql) throws Exception {
		if (this.updateUpdateInjectSQL == null) {
			this.updateUpdateInjectSQL = new ArrayList<>(5);
		}
		this.updateUpdateInjectSQL.add(new SQLStatement(sql));
	}

	public void addUpdateUpdateLogClearSQL(String sql) throws Exception {
		if (this.updateUpdateLogClearSQL == null) {
			this.updateUpdateLogClearSQL = new ArrayList<>(5);
		}
		this.updateUpdateLogClearSQL.add(new SQLStatement(sql));
	}

	public void addUpdateDeleteLoadSQL(String sql) throws Exception {
		if (this.updateDeleteLoadSQL == null) {
			this.updateDeleteLoadSQL = new ArrayList<>(5);
		}
		this.updateDeleteLoadSQL.add(new SQLStatement(sql));
	}

	public void addUpdateDeleteInjectSQL(String sql) throws Exception {
		if (this.updateDeleteInjectSQL == null) {
			this.updateDeleteInjectSQL = new ArrayList<>(5);
		}
		this.updateDeleteInjectSQL.add(new SQLStatement(sql));
	}

	public void addUpdateDeleteLogClearSQL(String sql) throws Exception {
		if (this.updateDeleteLogClearSQL == null) {
			this.updateDeleteLogClearSQL = new ArrayList<>(5);
		}
		this.updateDeleteLogClearSQL.add(new SQLStatement(sql));
	}

	public void setRegionLoadInfos(List<RegionLoadInfo> list) {
		this.regionLoadInfos = list;
	}

	public List<RegionLoadInfo> getRegionLoadInfos() {
		return this.regionLoadInfos;
	}

	public Collection<SQLStatement> getPreloadLoadSQL() {
		return this.preloadLoadSQL;
	}

	public Collection<SQLStatement> getPreloadInjectSQL() {
		return this.preloadInjectSQL;
	}

	public Collection<SQLStatement> getUpdateInsertLoadSQL() {
		return this.updateInsertLoadSQL;
	}

	public Collection<SQLStatement> getUpdateInsertInjectSQL() {
		return this.updateInsertInjectSQL;
	}

	public Collection<SQLStatement> getUpdateInsertLogClearSQL() {
		return this.updateInsertLogClearSQL;
	}

	public Collection<SQLStatement> getUpdateUpdateLoadSQL() {
		return this.updateUpdateLoadSQL;
	}

	public Collection<SQLStatement> getUpdateUpdateInjectSQL() {
		return this.updateUpdateInjectSQL;
	}

	public Collection<SQLStatement> getUpdateUpdateLogClearSQL() {
		return this.updateUpdateLogClearSQL;
	}

	public Collection<SQLStatement> getUpdateDeleteLoadSQL() {
		return this.updateDeleteLoadSQL;
	}

	public Collection<SQLStatement> getUpdateDeleteInjectSQL() {
		return this.updateDeleteInjectSQL;
	}

	public Collection<SQLStatement> getUpdateDeleteLogClearSQL() {
		return this.updateDeleteLogClearSQL;
	}

	public String getRecordType() {
		return this.recordType;
	}

	public boolean hasPreloadLoadSQLParam() {
		return this.hasPreloadLoadSQLParam;
	}

	@Override
	public String toString() {
		return "LoadInfo:" + this.recordType + "<" + this.regionLoadInfos + ">";
	}

	/**
	 * Parses every key string with Integer.parseInt on each call, so a non-numeric entry throws
	 * NumberFormatException; 1 is subtracted to get the 0-based index for result.get. Requires
	 * setPrimaryKey to have been called.
	 */
	public PrimaryKey getPrimaryKey(ResultValueSet result) {
		Object[] k = new Object[this.primaryKey.length];
		int[] pkids = new int[this.primaryKey.length];
		for (int i = 0; i < this.primaryKey.length; i++) {
			pkids[i] = Integer.parseInt(this.primaryKey[i]);
		}
		for (int i = 0; i < this.primaryKey.length; i++) {
			k[i] = result.get(pkids[i] - 1).getValue();
		}
		return new PrimaryKey(k);
	}

	/**
	 * Clears the map first. Records whose keys are equal under PrimaryKey overwrite earlier ones,
	 * so the last in iteration order stays. An empty collection gives an empty map, not null, so
	 * after commit nothing is filtered out but a new list is still returned.
	 */
	private void setRecords(HashMap<PrimaryKey, ResultValueSet> map, Collection<ResultValueSet> col) {
		map.clear();
		for (ResultValueSet rs : col) {

			Object[] k = new Object[this.primaryKey.length];
			int[] pkids = new int[this.primaryKey.length];
			for (int i = 0; i < this.primaryKey.length; i++) {
				pkids[i] = Integer.parseInt(this.primaryKey[i]);
			}
			for (int i = 0; i < this.primaryKey.length; i++) {
				k[i] = rs.get(pkids[i] - 1).getValue();
			}
			PrimaryKey key = new PrimaryKey(k);
			map.put(key, rs);
		}
	}

	/**
	 * Returns true only when a record with the same key is stored and the stored record's compare
	 * with rs returns true; a missing key gives false.
	 */
	private boolean contains(HashMap<PrimaryKey, ResultValueSet> map, ResultValueSet rs) {
		Object[] k = new Object[this.primaryKey.length];
		int[] pkids = new int[this.primaryKey.length];
		for (int i = 0; i < this.primaryKey.length; i++) {
			pkids[i] = Integer.parseInt(this.primaryKey[i]);
		}
		for (int i = 0; i < this.primaryKey.length; i++) {
			k[i] = rs.get(pkids[i] - 1).getValue();
		}
		PrimaryKey key = new PrimaryKey(k);
		ResultValueSet v = map.get(key);
		if (v == null) {
			return false;
		}
		boolean b = v.compare(rs);

		return b;
	}

	/**
	 * Keeps the input order and returns a new list even when every record passes.
	 */
	private Collection<ResultValueSet> getNewRecords(HashMap<PrimaryKey, ResultValueSet> map,
			Collection<ResultValueSet> col) {
		ArrayList<ResultValueSet> ncol = new ArrayList<>();
		for (ResultValueSet rs : col) {
			if (!this.contains(map, rs)) {
				ncol.add(rs);
			}
		}
		return ncol;
	}

}
