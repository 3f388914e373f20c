/*
 * Pools idle connection entries in one process-wide instance guarded by a static lock; each
 * entry's key is its URL plus every property. Callers take an entry with get, which returns an
 * idle entry or a new empty one, or with create, which always returns a new one. They fill a new
 * entry with a connection and hand it back with put. A newer config version passed to create or
 * get closes every pooled connection, an older one gets null, and put pools only entries of the
 * current version.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

public class CETAConnectionCache {
	static final Object lock = new Object();
	/**
	 * Created lazily by getInstance, which the static wrappers call only while holding lock;
	 * clearCache sets it back to null, so the next call starts a fresh instance with no version.
	 */
	static CETAConnectionCache instance = null;
	
	private final HashMap<String, LinkedList<CETACachedConnectionEntry>> cache = new HashMap<String, LinkedList<CETACachedConnectionEntry>>();
	/**
	 * -1 means no version has been seen yet, and the first create or get adopts its version.
	 */
	private long jdbcConfigVersion = -1;

	static CETAConnectionCache getInstance() {
		if(instance == null){
			instance = new CETAConnectionCache();
		}
		return instance;
	}

	// ---------------------------------------------------------------
	// [Interface]
	// [o] If a new created connection entry is returned, caller creates
	// a new connection with a URL set by the caller.
	// [x] Else a cached connection entry is returned, caller uses the
	// connection which the cached connection entry has.
	// ---------------------------------------------------------------

	public static CETACachedConnectionEntry create(long version, String url, Properties info) {

		synchronized (lock) {
			CETAConnectionCache cache = CETAConnectionCache.getInstance();
			return cache.create0(version, url, info);
		}

	}

	public static CETACachedConnectionEntry get(long version, String url, Properties info) {

		synchronized (lock) {
			CETAConnectionCache cache = CETAConnectionCache.getInstance();
			return cache.get0(version, url, info);
		}

	}

	public static void put(CETACachedConnectionEntry entry) {

		synchronized (lock) {
			CETAConnectionCache cache = CETAConnectionCache.getInstance();
			cache.put0(entry);
		}

	}

	// ---------------------------------------------------------------
	// [Interface]
	// [o] clear cache, and then clear instance.
	// ---------------------------------------------------------------

	public static void clearCache() {
		
		synchronized (lock) {
			if(instance != null){
				instance.clearCache0();
			}
			instance = null;
		}

	}

	// ---------------------------------------------------------------
	// [o] Always returns a new created connection entry, or null if the
	// given version is older than the cached config version.
	// ---------------------------------------------------------------

	private CETACachedConnectionEntry create0(long version, String url, Properties info) {

		String key = getKey(url, info);
		
		System.out.println("CETAConnectionCache#create0");

		// Lock free
		if (jdbcConfigVersion == -1) {
			jdbcConfigVersion = version;
			System.out.println("CETAConnectionCache#create0: 000");
			return new CETACachedConnectionEntry(key, jdbcConfigVersion);
		} else if (version > jdbcConfigVersion) {
			// A newer config closes and drops all pooled connections first; e.g. with 3 cached and
			// a call with 4, the cache is emptied and the version becomes 4.
			jdbcConfigVersion = version;
			clearCache0();
			System.out.println("CETAConnectionCache#create0: 111");
			return new CETACachedConnectionEntry(key, jdbcConfigVersion);
		}else if(version < jdbcConfigVersion){
			// An older version gets null, so callers of create and get must handle null.
			return null;
		}
		
		System.out.println("CETAConnectionCache#create0: 222");
		return new CETACachedConnectionEntry(key, jdbcConfigVersion);
	}

	private CETACachedConnectionEntry get0(long version, String url, Properties info) {
		System.out.println("CETAConnectionCache#get0");
		
		String key = getKey(url, info);

		// Lock free
		if(jdbcConfigVersion == -1) {
			jdbcConfigVersion = version;
			System.out.println("CETAConnectionCache#get0: 000");
			return new CETACachedConnectionEntry(key, jdbcConfigVersion);
		}else if (version > jdbcConfigVersion) {
			jdbcConfigVersion = version;
			clearCache0();
			System.out.println("CETAConnectionCache#get0: 111");
			return new CETACachedConnectionEntry(key, jdbcConfigVersion);
		} else if(version < jdbcConfigVersion) {
			return null;
		}

		// The pool is consulted only at the current version; put0 adds entries at the tail and
		// this takes them from the head, so the longest-idle entry is reused first.
		LinkedList<CETACachedConnectionEntry> list = cache.get(key);
		if (list == null || list.isEmpty()) {
			System.out.println("CETAConnectionCache#get0: 222");
			return new CETACachedConnectionEntry(key, jdbcConfigVersion);
		} else {
			CETACachedConnectionEntry entry = list.removeFirst();
			System.out.println("CETAConnectionCache#get0: 333");
			return entry;
		}
	}

	private void put0(CETACachedConnectionEntry entry) {
		System.out.println("CETAConnectionCache#put0");
		// Lock free
		try {
			// State is restored before pooling; if that fails, the connection is closed and
			// dropped rather than pooled.
			entry.clearConnection();
		} catch (Exception e) {
			entry.close();
			return;
		}

		// An entry made under an older version, e.g. 3 after the cache moved to 4, is closed
		// instead of pooled.
		if (entry.getJDBCConfigVersion() == jdbcConfigVersion) {
			String key = entry.getKey();
			LinkedList<CETACachedConnectionEntry> list = cache.get(key);
			if (list == null) {
				list = new LinkedList<CETACachedConnectionEntry>();
				cache.put(key, list);
			}
			list.add(entry);
		} else {
			entry.close();
		}
	}

	// -- url --> key
	private String getKey(String url, Properties info) {
		if (info == null) {
			return url;
		}
		
		StringBuffer sb = new StringBuffer(url);
		Set<Object> keys = info.keySet();
		for (Object o : keys) {
			String k = (String) o;
			String v = info.getProperty(k);
			sb.append(";");
			sb.append(k);
			sb.append("=");
			sb.append(v);
		}
		return sb.toString();
	}

	// -- clear cache
	private void clearCache0() {

		// Wait until java.sql.Connection#close() returns
		Set<String> keys = cache.keySet();
		for (String k : keys) {
			LinkedList<CETACachedConnectionEntry> list = cache.get(k);
			// Close errors are ignored, so one failing connection doesn't keep the rest from being
			// closed.
			for (CETACachedConnectionEntry e : list) {
				Connection con = e.getConnection();
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e1) {
					}
				}
			}
		}
		// The map is emptied only after the loop, since removing entries during the keySet
		// iteration would throw ConcurrentModificationException.
		cache.clear();
		
	}

}
