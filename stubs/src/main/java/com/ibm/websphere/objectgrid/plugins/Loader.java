// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

import java.util.List;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;

/** A map's backing store: get on a cache miss, batchUpdate on commit, preloadMap at partition start. */
public interface Loader {

	void preloadMap(Session session, BackingMap backingMap) throws LoaderException;

	/** One value per key, in order; null for a key the store does not have. */
	List get(TxID txid, List keyList, boolean forUpdate) throws LoaderException;

	void batchUpdate(TxID txid, LogSequence sequence) throws LoaderException, OptimisticCollisionException;
}
