/*
 * Routes record operations by each record's persistent type. Types not flagged in-transaction go
 * through the object cache, an ObjectGridCacheImpl built in createObjectCache. Persistent
 * in-transaction types go straight to the database, and non-persistent in-transaction types skip
 * writes and read back as null. commit and rollback run the superclass step and then, in a finally
 * block, finish the transaction's JDBC connection manager, so the database side is finished even
 * when the cache step throws. Reads first return a record already accessed in the same
 * transaction.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.CachedRecord;
import com.ibm.agent.impl.JDBCConnectionManager;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.impl.TransactionImpl;
import com.ibm.agent.impl.TxRecord;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.objectcache.NullRecord;
import com.ibm.agent.objectcache.ObjectCache;

public class ObjectGridRecordCacheImpl
	extends com.ibm.agent.impl.RecordCacheImpl
{
	private final static String COMPONENT =
		ObjectGridRecordCacheImpl.class.getName ();

	public ObjectGridRecordCacheImpl ()
		throws Exception
	{
		// A null pool is accepted here and is handed, through createObjectCache, to the object
		// cache's transaction callback.
		this (null);
	};

	public ObjectGridRecordCacheImpl (Object dsPool)
		throws Exception
	{
	    super (dsPool);
	};

	protected ObjectCache createObjectCache (Object dsPool)
		throws Exception
	{
        // dsPool must be a DataSourcePool or null; anything else fails with ClassCastException.
        ObjectGridCacheImpl objectCache =
            new ObjectGridCacheImpl (this, (DataSourcePool) dsPool);
		return (objectCache);
	};

	public void commit (Transaction tx)
		throws TransactionFailedException
	{
        try
        {
			if (Log.debugEnabled ())
				Log.debug(((TransactionImpl)tx).getPartitionID (),
					"CET00123D", COMPONENT, "commit", new Object [] { tx.toString() });
			super.commit (tx);
        } finally
        {
			// Runs even when super.commit threw; a missing connection manager then throws from
			// finally, replacing any exception from super.commit.
			JDBCConnectionManager cm = ((TransactionImpl) tx).getJDBCConnectionManager ();
			if (cm == null)
			{
				Log.error (((TransactionImpl)tx).getPartitionID (),
					"CET00036E", COMPONENT, "commit", new Object [] {});
				throw new TransactionFailedException ("no data source");
			};
			cm.commit (true);
        };
	};

	public void rollback (Transaction tx)
		throws TransactionFailedException
	{
		try
		{
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00124D", COMPONENT, "rollback", new Object [] { tx.toString() });
			super.rollback (tx);
		} finally
		{
			// Same as commit: the connection manager is rolled back after the superclass rollback,
			// whether or not that rollback succeeded.
			JDBCConnectionManager cm = ((TransactionImpl) tx).getJDBCConnectionManager ();
			if (cm == null)
            {
				Log.error (((TransactionImpl)tx).getPartitionID (),
					"CET00036E", COMPONENT, "rollback", new Object [] {});
                throw new TransactionFailedException ("no data source");
            };
			cm.rollback (true);
		};
	};

	public void insertRecord (CachedRecord rec, Transaction tx)
		throws TransactionException
	{
		//////////////////////////////////////////////
        //outside a transaction the record goes to the
		//cache, otherwise persistent records go to DB
		//////////////////////////////////////////////
		PersistentType pt = rec.getPersistentType ();

       // A type not in-transaction goes to the cache; an in-transaction persistent type goes to
       // the database; an in-transaction non-persistent type does nothing.
       if (((PersistentTypeImpl)pt).isInTransaction () == false)
       {
           if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00126D", COMPONENT, "insertRecord", new Object [] { rec });
           insertRecordToCache (rec, tx);
       } else if (((PersistentTypeImpl)pt).isNonPersistent () == false)
       {
           if (Log.debugEnabled ())
               Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00127D", COMPONENT, "insertRecord", new Object [] { rec });
           insertRecordToDB (rec, tx);
       };
	};

	public void updateRecord (CachedRecord rec, Transaction tx)
		throws TransactionException
	{
        PersistentType pt = rec.getPersistentType ();
        // Same routing as insertRecord: cache for types not in-transaction, the database for
        // persistent in-transaction types, nothing otherwise.
        if (((PersistentTypeImpl) pt).isInTransaction () == false)
        {
            if (Log.debugEnabled ())
                Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00129D", COMPONENT, "updateRecord", new Object [] { rec });
            updateRecordToCache (rec, tx);
        } else if (((PersistentTypeImpl) pt).isNonPersistent () == false) 
        {
            if (Log.debugEnabled ())
                Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00130D", COMPONENT, "updateRecord", new Object [] { rec });
            updateRecordInDB (rec, tx);
        };
	};

	public void removeRecord (CachedRecord rec, Transaction tx)
		throws TransactionException
	{
       PersistentType pt = rec.getPersistentType ();

        // Same routing as insertRecord, ending in removal from the cache or a database delete.
        if (((PersistentTypeImpl)pt).isInTransaction () == false)
        {
            if (Log.debugEnabled ())
                Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00132D", COMPONENT, "removeRecord", new Object [] { rec });
            removeRecordFromCache (rec, tx);
        } else  if (((PersistentTypeImpl)pt).isNonPersistent () == false)
        {
            if (Log.debugEnabled ())
                Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00133D", COMPONENT, "removeRecord", new Object [] { rec });
            deleteRecordInDB (rec, tx);
        };
	};

    public CachedRecord getRecord(
		RecordMetaInfo metaInfo,
		Object key,
    	Transaction tx)
		throws TransactionException
	{
		// Uses the type's default persistent type; the four-argument form lets a caller override
		// it for one read.
		return (getRecord (metaInfo, key, tx, metaInfo.getPersistentType ()));
	};

    /////////////////////////////////////////////////
	//INTERNAL
    /////////////////////////////////////////////////
	public CachedRecord getRecord(
		RecordMetaInfo metaInfo,
		Object key,
    	Transaction tx,
		PersistentType pt)
		throws TransactionException
	{
		/////////////////////////////////////////////
        //a record already accessed in this
		//transaction is returned as is
		/////////////////////////////////////////////
		TransactionImpl txi = (TransactionImpl) tx;
		// A record already accessed in this transaction returns before any persistency is recorded
		// or any store is consulted.
		CachedRecord rec = txi.getAccessedRecord (metaInfo, key);
		if (rec != null)
		{
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00134D", COMPONENT, "getRecord", new Object [] { metaInfo, key, rec });
			return (rec);
		};

		//////////////////////////////////////////////
        //Remember non-persistent option
		//////////////////////////////////////////////
        txi.setRecordPersistency (metaInfo, key, pt);
        if (((PersistentTypeImpl) pt).isInTransaction () == false)
        {
			Record r = getRecordFromCache( metaInfo, key, tx );
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00135D", COMPONENT, "getRecord", new Object [] { metaInfo, key, r });
			// A NullRecord from the cache marks a known-absent key and is reported as null.
			if (r instanceof NullRecord)
				return null;
			return ((CachedRecord) r);
        } else if (((PersistentTypeImpl) pt).isNonPersistent () == false)
		{
			rec = getRecordFromDB (key, metaInfo, tx);
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00136D", COMPONENT, "getRecord", new Object [] { metaInfo, key, rec});
			return (rec);
        };

		/////////////////////////////////////////////
		//get record should return null if it's not
		//in cache
		/////////////////////////////////////////////
		return (null);
	};


    public CachedRecord getRecordForUpdate(
		RecordMetaInfo metaInfo,
		Object key,
		Transaction tx)
		throws TransactionException
	{
		return (getRecordForUpdate (metaInfo, key, tx, metaInfo.getPersistentType ()));
    };


	/////////////////////////////////////////////////
	//INTERNAL
    /////////////////////////////////////////////////
    public CachedRecord getRecordForUpdate(
		RecordMetaInfo metaInfo,
		Object key,
		Transaction tx,
		PersistentType pt)
		throws TransactionException
	{
		TransactionImpl txi = (TransactionImpl) tx;
        CachedRecord rec = txi.getAccessedRecord (metaInfo, key);
		if (rec != null)
		{
			/////////////////////////////////////////
            //a transient or already updatable record
			//accessed in this transaction is reused
			/////////////////////////////////////////
			if (((PersistentTypeImpl) rec.getPersistentType ()).isTransient ())
            {
				if (Log.debugEnabled ())
					Log.debug (((TransactionImpl)tx).getPartitionID (),
						"CET00137D", COMPONENT, "getRecordForUpdate", new Object [] { key });
                return (rec);
            };
			TxRecord txr = txi.getTxRecord (rec);
            // A record read earlier with plain getRecord has no updatable TxRecord, so it falls
            // through and is fetched again for update.
            if (txr != null && txr.isUpdatable ())
            {
				if (Log.debugEnabled ())
					Log.debug (((TransactionImpl)tx).getPartitionID (),
						"CET00138D", COMPONENT, "getRecordForUpdate", new Object [] { key });
                return (rec);
            };
        };

        // Unlike getRecord, this path does not call setRecordPersistency before fetching.
        if (((PersistentTypeImpl) pt).isInTransaction () == false)
        {
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00139D", COMPONENT, "getRecordForUpdate", new Object [] { key });
            Record r = getRecordFromCacheForUpdate (metaInfo, key, tx);
			if (r instanceof NullRecord)
				return (null);
            return ((CachedRecord) r);
        } else if (((PersistentTypeImpl) pt).isNonPersistent () == false)
        {
			if (Log.debugEnabled ())
				Log.debug (((TransactionImpl)tx).getPartitionID (),
					"CET00140D", COMPONENT, "getRecordForUpdate", new Object [] { key });
            rec = getRecordForUpdateFromDB (key, metaInfo, tx);
			return (rec);
        };

		/////////////////////////////////////////////
		//get record should return null if it's not
		//in cache
		/////////////////////////////////////////////
		return (null);
	};

	public Record getQueryOneResult (Query query, Transaction tx)
		throws TransactionException
	{
		RecordSetMetaInfo rsmi = query.getRecordSetMetaInfo ();

		RecordMetaInfo mi = rsmi.getRecordMetaInfo ();
		Object [] key = query.getArgs ();
		Object k = null;
		// Arguments ("a", 7) become a RecordCompositeKey, while ("a") uses "a" directly; an empty
		// argument array fails with ArrayIndexOutOfBoundsException.
		if (key.length > 1)
			k = new RecordCompositeKey(query.getArgs());
		else
			k = key[0];
		// Goes through the four-argument getRecord, so the accessed-record shortcut and the
		// persistency routing both apply.
		Record rec = getRecord(mi, k, tx, mi.getPersistentType());

		return (rec);
	};
};
