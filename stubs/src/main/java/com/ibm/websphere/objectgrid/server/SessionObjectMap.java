// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.List;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;

/** A session's handle on a map: each operation is one op of the session, as ShardSession defines them. */
abstract class SessionObjectMap implements ObjectMap {

	final String name;

	SessionObjectMap(String name) {
		this.name = name;
	}

	abstract Object op(int op, Object key, Object value) throws ObjectGridException;

	public Object get(Object key) throws ObjectGridException {
		return op(ShardSession.GET, key, null);
	}

	public List getAll(List keys) throws ObjectGridException {
		List<Object> values = new ArrayList<Object>(keys.size());
		for (Object key : keys) values.add(get(key));
		return values;
	}

	public Object getForUpdate(Object key) throws ObjectGridException {
		return op(ShardSession.GET_FOR_UPDATE, key, null);
	}

	public void insert(Object key, Object value) throws ObjectGridException {
		op(ShardSession.INSERT, key, value);
	}

	public void update(Object key, Object value) throws ObjectGridException {
		op(ShardSession.UPDATE, key, value);
	}

	public void put(Object key, Object value) throws ObjectGridException {
		op(ShardSession.PUT, key, value);
	}

	public Object remove(Object key) throws ObjectGridException {
		return op(ShardSession.REMOVE, key, null);
	}

	public boolean containsKey(Object key) throws ObjectGridException {
		return (Boolean) op(ShardSession.CONTAINS, key, null);
	}

	public void invalidate(Object key, boolean isGlobal) throws ObjectGridException {
		op(ShardSession.INVALIDATE, key, Boolean.valueOf(isGlobal));
	}
}
