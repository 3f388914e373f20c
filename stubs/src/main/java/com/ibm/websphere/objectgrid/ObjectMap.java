// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

import java.util.List;

import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/** A session's handle on one map. Without an active transaction every call commits on its own. */
public interface ObjectMap {

	Object get(Object key) throws ObjectGridException;

	/** The values of the keys, in their order (null for a missing key). */
	List getAll(List keys) throws ObjectGridException;

	/** Like get, and holds the key's lock until the transaction ends. */
	Object getForUpdate(Object key) throws ObjectGridException;

	/** Fails when the key already exists. */
	void insert(Object key, Object value) throws ObjectGridException;

	/** Fails when the key does not exist. */
	void update(Object key, Object value) throws ObjectGridException;

	void put(Object key, Object value) throws ObjectGridException;

	Object remove(Object key) throws ObjectGridException;

	boolean containsKey(Object key) throws ObjectGridException;

	/** Drops the cached entry without a Loader write; isGlobal also drops it from the backing map. */
	void invalidate(Object key, boolean isGlobal) throws ObjectGridException;

	AgentManager getAgentManager();
}
