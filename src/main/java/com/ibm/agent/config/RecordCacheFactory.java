/*
 * Picks and builds a RecordCache implementation from a type name, logs which one was chosen, and
 * keeps the latest result in a shared static field.
 */
package com.ibm.agent.config;

import com.ibm.agent.impl.JDBCRecordCacheImpl;
import com.ibm.agent.impl.RecordCache;
import com.ibm.agent.objectcache.og.ObjectGridRecordCacheImpl;
import com.ibm.agent.objectcache.og.ServerObjectGridRecordCacheImpl;

public class RecordCacheFactory {
	private static final String COMPONENT = RecordCacheFactory.class.getName();
	public static final String JDBC_RECORD_CACHE="JDBC";
	public static final String OBJECT_GRID_RECORD_CACHE="ObjectGrid";
	public static final String SERVER_OBJECT_GRID_RECORD_CACHE="ServerObjectGrid";

	/*
	 * Only one record cache instance is kept; it is replaced by each call to createRecordCache.
	 */
	public static RecordCache recordCache=null;

	/**
	 * The type must match one of the three constants exactly, including case; any other value,
	 * null included, throws IllegalArgumentException. The field is set only after the constructor
	 * returns, so a constructor that throws leaves the previous cache in place.
	 */
	public static RecordCache createRecordCache(String type, Object context) throws Exception {
		if (JDBC_RECORD_CACHE.equals(type)) {
			Log.info("CET00001I", COMPONENT, "createRecordCache");
			recordCache= new JDBCRecordCacheImpl(context);
		}else if (OBJECT_GRID_RECORD_CACHE.equals(type)) {
			Log.info("CET00002I", COMPONENT, "createRecordCache");
			recordCache= new ObjectGridRecordCacheImpl(context);
		}else if (SERVER_OBJECT_GRID_RECORD_CACHE.equals(type)) {
			Log.info("CET00003I", COMPONENT, "createRecordCache");
			recordCache= new ServerObjectGridRecordCacheImpl(context);
		}else {
			throw new IllegalArgumentException("Unknown record cache implementation type: "+type);
		}
		return recordCache;
	}

}
