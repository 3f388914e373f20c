/*
 * Object cache that keeps no records of its own: it reports no type as cached, its lookups return
 * null and its write hooks do nothing, so ObjectCache serves reads from its query view cache. Its
 * real work is transactions: begin attaches a JDBC connection manager built from the data source
 * pool, and commit and rollback drive that manager and turn any exceptions it collected into a
 * TransactionFailedException.
 */
package com.ibm.agent.objectcache;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.CachedRecord;
import com.ibm.agent.impl.ConnectionLock;
import com.ibm.agent.impl.JDBCConnectionManager;
import com.ibm.agent.impl.JDBCConnectionManagerImpl;
import com.ibm.agent.impl.TransactionImpl;
import com.ibm.agent.impl.TransactionManager;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.List;

public class DefaultObjectCacheImpl extends ObjectCache {

	private final static String COMPONENT  = DefaultObjectCacheImpl.class.getName();
	private DataSourcePool          dataSourcePool;
	/**
	 * Created once in the constructor and handed to every connection manager this instance builds,
	 * so all its transactions share one lock.
	 */
	private ConnectionLock        connectionLock;
	
	/**
	 * A null pool is accepted; transactions then get no connection manager, and commit and
	 * rollback do nothing.
	 */
	public DefaultObjectCacheImpl(DataSourcePool dsPool) 
	{
		connectionLock = new ConnectionLock();
		dataSourcePool = dsPool;
	}
	
	@Override
	protected void addRecordMetaInfo(RecordMetaInfo metainfo) {
	}

	@Override
	public boolean isCachedRecord(RecordMetaInfo metainfo) 
	{
		// Returning false for every type makes ObjectCache send getByKey, get and their for-update
		// forms to the query view cache, and invalidateAll to the query view manager.
		return false;
	}

	@Override
	public void markNull(Transaction tx, RecordMetaInfo metaInfo, Object key) 
	{
	}

	@Override
	public Transaction begin(TransactionManager txman)throws TransactionFailedException 
	{
		Transaction tx = new TransactionImpl(txman);
		if (dataSourcePool != null)
		{
		    JDBCConnectionManager cm = new JDBCConnectionManagerImpl(dataSourcePool, connectionLock);
		    ((TransactionImpl)tx).setJDBCConnectionManager(cm);
		}

		return tx;
	}

	@Override
	public void commit(Transaction tx)throws TransactionFailedException 
	{
	       // The cast needs a TransactionImpl, such as begin returns; any other Transaction type
	       // throws ClassCastException.
	       JDBCConnectionManager cm = ((TransactionImpl)tx).getJDBCConnectionManager();
	       if (cm != null) 
	       {
	    	   if (Log.debugEnabled())
	    		   Log.debug("CET00085D", COMPONENT, "commit", tx);
	    	   
	           cm.commit(true);
	           // Failures are read back from the manager after the commit rather than caught; a
	           // null or empty list counts as success, and any entries abort with all of them
	           // attached.
	           List<Exception> exceptions = cm.getExceptions();
	           if (exceptions != null && exceptions.size()>0) 
	           {
	               throw new TransactionFailedException("Commit failed: "+tx, exceptions);
	           }
	           // The completion message is logged only when no exceptions were reported.
	           if (Log.debugEnabled())
	        	   Log.debug("CET00086D", COMPONENT, "commit", tx);	   
	       }
	}

	@Override
	public void rollback(Transaction tx)throws TransactionFailedException 
	{
		JDBCConnectionManager cm = ((TransactionImpl)tx).getJDBCConnectionManager();
	       if (cm != null) 
	       {
	    	   if (Log.debugEnabled())
	    		   Log.debug("CET00087D", COMPONENT, "rollback", tx);	        	   
	           // As in commit, errors come back through getExceptions; rollback logs no completion
	           // message.
	           cm.rollback(true);
	           List<Exception> exceptions = cm.getExceptions();
	           if (exceptions != null && exceptions.size()>0) 
	           {
	               throw new TransactionFailedException("Rollback failed: "+tx, exceptions);
	           }
	       }
	}

	@Override
	protected void _insert(Transaction tx, CachedRecord rec) {
		
	}

	@Override
	protected void _update(Transaction tx, CachedRecord rec) {
		
	}

	@Override
	protected void _remove(Transaction tx, CachedRecord rec) {
		
	}

	@Override
	protected Record _getByKey(Transaction tx, RecordMetaInfo metaInfo, Object key) 
	{
		return null;
	}

	@Override
	protected Record _getByKeyForUpdate(Transaction tx, RecordMetaInfo metaInfo, Object key) 
	{
		// The for-update lookup takes no lock of its own and so also returns null.
		return _getByKey(tx, metaInfo, key);
	}

	@Override
	protected Record _get(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) 
	{
		return null;
	}

	@Override
	protected Record _getForUpdate(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) 
	{
		return _get(tx, metaInfo, record);
	}

	@Override
	protected void _invalidateAll(Transaction tx, RecordMetaInfo metaInfo) {
		
	}
	protected void _invalidate(Transaction tx, RecordMetaInfo metaInfo, Object key)
	{
		
	}

	@Override
	protected void _dump() {

	}
}
