/*
 * Adapts an ObjectGrid instance to the agent's object cache: each record type gets its own grid
 * map, and reads, writes and removals go to that map through the grid session owned by the
 * caller's transaction. begin creates the session and lets an optional server-wide callback see
 * the new transaction before the grid transaction starts. It then reads the JDBC connection
 * manager from one slot of the grid's TxID and stores the transaction in another, with both slot
 * indexes supplied by the shared IonianTransactionCallback. Lookups initialize cached records
 * lazily, and checkInvalidation reloads entries cached before the type's last invalidation time.
 * Grid exceptions are logged and rethrown as TransactionException or TransactionFailedException.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.CachedRecord;
import com.ibm.agent.impl.JDBCConnectionManager;
import com.ibm.agent.impl.ObjectGridTransactionImpl;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.impl.TransactionImpl;
import com.ibm.agent.impl.TransactionManager;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.TransactionCallback;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.CopyMode;
import com.ibm.websphere.objectgrid.NoActiveTransactionException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.UndefinedMapException;

import java.util.List;

class ObjectGridCacheImpl extends
	com.ibm.agent.objectcache.ObjectCache
{
	private final static String COMPONENT =
		ObjectGridCacheImpl.class.getName ();

	/**
	 * The record cache that created this object; getAgentContainer delegates to it.
	 */
	protected ObjectGridRecordCacheImpl manager = null;
	/**
	 * Supplies the partition ID used in every log call and the TxID slot indexes read in begin.
	 */
	protected IonianTransactionCallback txCallback = null;
	protected ObjectGridManager ogmgr = null;
	/**
	 * The grid named "Ionian", obtained from the process-wide grid manager so every instance in
	 * the process shares it.
	 */
	protected ObjectGrid og = null;

	ObjectGridCacheImpl (ObjectGridRecordCacheImpl manager, DataSourcePool dsPool)
		throws Exception
	{
		this.manager = manager;
		this.txCallback = new IonianTransactionCallback (dsPool);
		ogmgr = ObjectGridManagerFactory.getObjectGridManager ();
		og = ogmgr.getObjectGrid ("Ionian");
		// This instance's callback is installed only on a newly created grid; an existing grid
		// keeps whatever callback it already has.
		if (og == null) {
			og = ogmgr.createObjectGrid ("Ionian");
			og.setTransactionCallback (txCallback);
			Log.info ("CET00106I", COMPONENT, "<init>", og);
		};
	};

	ObjectGridCacheImpl (ObjectGridRecordCacheImpl manager)
		throws Exception
	{
	};

	int getPartitionID ()
	{
		return (txCallback.getPartitionID ());
	};

	AgentContainer getAgentContainer ()
	{
		return (manager.getAgentContainer ());
	};

	//////////////////////////////////////////////////
	//Add the new cached Record type info
    //////////////////////////////////////////////////
    protected void addRecordMetaInfo (RecordMetaInfo metaInfo)
	{
		String type = metaInfo.getRecordType ();

		// One backing map per record type, keyed by the type name; getObjectMap and isCachedRecord
		// look maps up by this same name.
		BackingMap bmap = og.defineMap (type);
        // With NO_COPY the map hands back the stored objects themselves, so a CachedRecord read
        // from the map is the cached instance, not a copy.
        bmap.setCopyMode (CopyMode.NO_COPY, null);
		/////////////////////////////////////////////////
        // Bypass setLoader() for 'No DB' table on
        // ObjectGrid.
		/////////////////////////////////////////////////
		PersistentTypeImpl persistType =
			(PersistentTypeImpl) metaInfo.getPersistentType();
        // Types flagged no-DB get no loader, so a miss on their map is not filled from the
        // database.
        if(persistType.isNoDB() == false)
        {
		    bmap.setLoader (new IonianLoader (this, metaInfo));
        } // end if
	};

	private final Session getSession (Transaction tx)
	{
		// The cast succeeds only for ObjectGridTransactionImpl, as created by begin; any other
		// Transaction fails with ClassCastException.
		return (((ObjectGridTransactionImpl) tx).getObjectGridSession ());
	};

	private final ObjectMap getObjectMap (RecordMetaInfo metaInfo,
        Transaction tx)
		throws TransactionException
	{
		Session ogSession = getSession (tx);
		ObjectMap map = null;
		try
		{
			// An unregistered type raises UndefinedMapException; the log entry includes the grid's
			// existing map names so a missing addRecordMetaInfo call shows up.
			map = ogSession.getMap (metaInfo.getRecordType ());
		} catch (UndefinedMapException x)
		{
			Log.error (getPartitionID (), "CET00033E", COMPONENT, "getObjectMap",
				new Object [] { x.getMessage (), metaInfo.getRecordType (), og.getName (), og.getListOfMapNames ()});
			throw new TransactionException (x);
		};
		return (map);
	};

	public boolean isCachedRecord (RecordMetaInfo metainfo)
	{
		// Checks the grid-level map definition rather than a session map, so it needs no
		// transaction and is true once addRecordMetaInfo has run for the type.
		return (og.getMap (metainfo.getRecordType ()) == null ? false: true);
	};

	public Transaction begin (TransactionManager txman)
		throws TransactionFailedException
	{
		ObjectGridTransactionImpl tx = null;
		Session ogSession;
		try
		{
			/////////////////////////////////////////////
			//create and begin a new tx
			/////////////////////////////////////////////
			ogSession = og.getSession ();
			// The wrapper is built before the session begins so the server-wide callback below
			// receives it.
			tx = new ObjectGridTransactionImpl (txman, ogSession);

			/////////////////////////////////////////////
			//get the CETA TransactionCallback customer
			/////////////////////////////////////////////
			TransactionCallback cetaTxCallback =
				AgentServer.getTransactionCallback ();
			// The optional server-wide callback runs before ogSession.begin; if it throws, begin
			// aborts and no grid transaction is left open.
			if (cetaTxCallback != null)
				try
				{
					cetaTxCallback.begin (tx);
				} catch (Exception e)
				{
					throw new TransactionFailedException (e);
				};

			/////////////////////////////////////////////
			//begin the tx
			/////////////////////////////////////////////
			ogSession.begin ();

		} catch (ObjectGridException x)
		{
			// Only the message is carried over from grid errors raised by getSession or begin.
			throw new TransactionFailedException (x.getMessage ());
		};

		try
		{
			// The TxID exists only after ogSession.begin, so the slots are read here;
			// NoActiveTransactionException becomes an unchecked RuntimeException.
			TxID txid = ogSession.getTxID ();

			////////////////////////////////////////////////
			//JDBC ConnectionManager
			////////////////////////////////////////////////
			JDBCConnectionManager conn =
				(JDBCConnectionManager) txid.getSlot (txCallback.getConnectionSlot ());
			// The connection manager comes from the callback's connection slot and may be null;
			// ObjectGridRecordCacheImpl.commit and rollback report a null one as "no data source".
			tx.setJDBCConnectionManager (conn);

			/////////////////////////////////////////////////
			//Remember Transaction
			/////////////////////////////////////////////////
			txid.putSlot (txCallback.getTransactionSlot (), tx);

			return (tx);
		} catch( NoActiveTransactionException x )
		{
			throw new RuntimeException (x);
		}
	};

	public void commit (Transaction tx)
		throws TransactionFailedException
	{
		Session ogSession = getSession (tx);
		try
		{
			// Any failure is logged, its stack printed and its message rethrown; the JDBC side is
			// committed separately by ObjectGridRecordCacheImpl.commit after its superclass
			// commit.
			ogSession.commit ();
		} catch (Exception e)
		{
			Log.warning (getPartitionID (), "CET00025W",
				COMPONENT, "commit", new Object [] { e.getMessage ()});
			e.printStackTrace ();
			throw new TransactionFailedException (e.getMessage ());
		};
	};

	public void rollback (Transaction tx)
		throws TransactionFailedException
	{
		Session ogSession = getSession (tx);

		try
		{
			// Failures are logged as errors rather than warnings, then rethrown with the message
			// only.
			ogSession.rollback ();
		} catch( Exception e )
		{
			Log.error (getPartitionID (), "CET00035E", COMPONENT, "rollback",
				new Object [] { e.getMessage ()});
			e.printStackTrace ();
			throw new TransactionFailedException (e.getMessage ());
		};
	};

	protected void _insert (Transaction tx, CachedRecord rec)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00111D",
				COMPONENT, "_insert", new Object [] { rec });
		ObjectMap map = getObjectMap (rec.getMetaInfo (), tx);
        Object key = rec.getKey ();
        try
        {
			// Acts as an upsert: a key already present is updated instead of being inserted a
			// second time.
			if (map.containsKey (key) == true)
                map.update (key, rec);
            else
    			map.insert (key, rec);
        } catch (ObjectGridException x)
        {
			Log.warning (getPartitionID (), "CET00026W",
				COMPONENT, "_insert", new Object [] { rec, x.getMessage ()});
			x.printStackTrace ();
            throw new TransactionException (x);
        };
	};

	protected void _update (Transaction tx, CachedRecord rec)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00112D",
				COMPONENT, "_update", new Object [] { rec });
		ObjectMap map = getObjectMap (rec.getMetaInfo (), tx);
		Object key = rec.getKey ();
		try
		{
			// The TransactionException thrown here is not an ObjectGridException, so it propagates
			// without the warning log below.
			if (map.containsKey (key) != true)
				throw new TransactionException ("Record not found: " + key);
			map.update (key, rec);
		} catch (ObjectGridException x)
		{
			Log.warning ("CET00027W", COMPONENT, "_update", rec, x.getMessage ());
			x.printStackTrace ();
			throw new TransactionException (x);
		};
	};

	protected void _remove (Transaction tx, CachedRecord rec)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00113D",
				COMPONENT, "_remove", new Object [] { rec });
	    ObjectMap map = getObjectMap (rec.getMetaInfo (), tx);
		Object key = rec.getKey ();
		try
		{
			// Unlike _update, there is no presence check before the removal.
			map.remove(key);
		} catch (ObjectGridException x)
		{
			Log.warning (getPartitionID (), "CET00028W",
				COMPONENT, "_remove", new Object [] { rec, x.getMessage ()});
			x.printStackTrace ();
			throw new TransactionException (x);
		};
	};

	//////////////////////////////////////////////////
	//not supported here: only logs a warning and
    //prints a stack trace
	//////////////////////////////////////////////////
	public void markNull (Transaction tx, RecordMetaInfo metaInfo, Object key)
		throws TransactionException
	{
		Log.warning (getPartitionID (), "CET00029W", COMPONENT, "markNull", new Object [] {});
		Exception e = new Exception ("ObjectGriCacheImpl#markNull was invoked");
		e.printStackTrace ();
	};

	protected Record _getByKey (Transaction tx, RecordMetaInfo metaInfo, Object key)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00114D",
				COMPONENT, "_getByKey", new Object [] { metaInfo, key });

	    ObjectMap map = getObjectMap (metaInfo, tx);
		try {
	        // Records read from the grid may be uninitialized, so they are bound to the record
	        // cache and type before use.
	        CachedRecord rec = (CachedRecord) map.get (key);

			//////////////////////////////////////////////
			//initialize the cache record
			//////////////////////////////////////////////
			if (rec != null &&
				rec.isInitialized () == false)
				rec.initialize (getRecordCache (), metaInfo);

	        // May replace rec with a freshly loaded entry, or with null if the reload finds
	        // nothing.
	        rec = checkInvalidation (tx, metaInfo, rec, false);

			if (Log.debugEnabled ())
				Log.debug (getPartitionID (), "CET00115D",
					COMPONENT, "_getByKey", new Object [] { rec });

			// A null-marked record counts as absent, the same as a miss.
			return (rec == null || rec.isNull () ? null: rec);
	    } catch (ObjectGridException x)
		{
			Log.warning (getPartitionID (), "CET00030W",
				COMPONENT, "_getByKey", new Object [] { metaInfo, key, x.getMessage ()});
			x.printStackTrace ();
			throw new TransactionException (x);
	    }
	};

	protected Record _getByKeyForUpdate (Transaction tx, RecordMetaInfo metaInfo, Object key)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00116D",
				COMPONENT, "_getByKeyForUpdate", new Object [] { metaInfo, key });

	    ObjectMap map = getObjectMap (metaInfo, tx);
		try {
	        // Same as _getByKey, but it uses getForUpdate and passes update=true, so any reload
	        // after invalidation also uses getForUpdate.
	        CachedRecord rec = (CachedRecord) map.getForUpdate (key);

			//////////////////////////////////////////////
			//initialize the cache record
			//////////////////////////////////////////////
			if (rec != null &&
				rec.isInitialized () == false)
				rec.initialize (getRecordCache (), metaInfo);

			rec = checkInvalidation (tx, metaInfo, rec, true);

			if (Log.debugEnabled ())
				Log.debug (getPartitionID (), "CET00117D",
					COMPONENT, "_getByKeyForUpdate", new Object [] { rec });

			return (rec == null || rec.isNull () ? null: rec);
	    } catch (ObjectGridException x)
		{
			Log.warning (getPartitionID (), "CET00030W",
				COMPONENT, "_getByKeyForUpdate", new Object [] { metaInfo, key, x.getMessage ()});
			x.printStackTrace ();
			throw new TransactionException (x);
	    }
	};


	protected Record _get (Transaction tx, RecordMetaInfo metaInfo, CachedRecord record)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00118D",
				COMPONENT, "_get", new Object [] { record });
		Object key = record.getKey ();

		/////////////////////////////////////////////////
		//register the record loaded by the record set
		//with the transaction
		/////////////////////////////////////////////////
		TransactionImpl txi = (TransactionImpl) tx;
		// The record-set record is registered with the transaction even when the cached version is
		// returned instead.
		txi.addRecordLoadedByRecordSet (metaInfo, record);

		ObjectMap map = getObjectMap (metaInfo, tx);
	    try {
	        CachedRecord rec = (CachedRecord) map.get (key);
			// On a miss or a null-marked entry, the record set's own record is stored under its
			// key and returned without being initialized.
			if (rec == null || rec.isNull ())
			{
				rec = record;
				map.put (key, rec);
				return (rec);
			};

			if (rec.isInitialized () == false)
				rec.initialize (getRecordCache (), metaInfo);
	        rec = checkInvalidation (tx, metaInfo, rec, false);

			// A cached entry wins over the record-set copy only if it survives checkInvalidation
			// as a non-null, non-null-marked record.
			if (rec != null && rec.isNull () == false)
				return (rec);
			// The entry reloaded after invalidation was absent or null-marked, so the record set's
			// version replaces it.
			rec = record;
			map.put (key, rec);
			return (rec);

	    } catch (ObjectGridException x)
		{
			Log.warning (getPartitionID (), "CET00030W",
				COMPONENT, "_get", new Object [] { metaInfo, key, x.getMessage ()});
			x.printStackTrace ();
			throw new TransactionException (x);
	    }
	};

	protected Record _getForUpdate (Transaction tx, RecordMetaInfo metaInfo, CachedRecord record)
		throws TransactionException
	{
		if (Log.debugEnabled ())
			Log.debug (getPartitionID (), "CET00119D",
				COMPONENT, "_getForUpdate", new Object [] { record });

		Object key = record.getKey ();
	    ObjectMap map = getObjectMap (metaInfo, tx);

		/////////////////////////////////////////////////
		//register the record loaded by the record set
		//with the transaction
		/////////////////////////////////////////////////
		TransactionImpl txi = (TransactionImpl) tx;
		// Registration comes after getObjectMap here, so an undefined map throws before the record
		// is registered, unlike in _get.
		txi.addRecordLoadedByRecordSet (metaInfo, record);

		try {
	        // Mirrors _get, using getForUpdate both for the lookup and for any reload.
	        CachedRecord rec = (CachedRecord) map.getForUpdate (key);

			if (rec == null || rec.isNull ())
			{
				rec = record;
				map.put (key, rec);
				return (rec);
			};

	        if (rec.isInitialized () == false)
				rec.initialize (getRecordCache (), metaInfo);
	        rec = checkInvalidation (tx, metaInfo, rec, true);

			if (rec != null && rec.isNull () == false)
				return (rec);
			rec = record;
			map.put (key, rec);
			return (rec);

	    } catch (ObjectGridException x)
		{
			Log.warning (getPartitionID (), "CET00030W",
				COMPONENT, "_getForUpdate", new Object [] { metaInfo, key, x.getMessage ()});
			x.printStackTrace ();
			throw new TransactionException (x);
	    }
	};

	protected void _invalidateAll (Transaction tx, RecordMetaInfo metaInfo)
		throws TransactionException
	{
	};

	//////////////////////////////////////////////////
	//INTERNAL
	//////////////////////////////////////////////////
	private CachedRecord checkInvalidation (
		Transaction tx,
		RecordMetaInfo mi,
		CachedRecord rec,
		boolean update)
		throws TransactionException
	{
		// A negative invalidation time means the type has never been invalidated, so every cached
		// record is kept.
		long lastInvalidationTime = mi.lastInvalidationTime ();
		if (rec == null || lastInvalidationTime < 0)
			return (rec);

		long cachedTime = rec.getCachedTime ();
		// If the type was invalidated at 1000, a record cached at 1200 (or at 1000) is kept, while
		// one cached at 900 is invalidated and reloaded.
		if (lastInvalidationTime <= cachedTime)
			return (rec);

        try
        {
            Object key = rec.getKey ();
            ObjectMap map = getObjectMap (mi, tx);

            // With true, the entry is also dropped from the backing map, so the read below goes to
            // the loader instead of returning the stale copy.
            map.invalidate (rec.getKey (), true);
			if (update == true)
	            rec = (CachedRecord) map.getForUpdate (key);
			else
	            rec = (CachedRecord) map.get (key);

			if (Log.debugEnabled ())
				Log.debug (getPartitionID (), "CET00122D",
					COMPONENT, "checkInvalidation", new Object [] { rec });
        } catch (ObjectGridException x) {
			Log.warning (getPartitionID (), "CET00036W",
				COMPONENT, "checkInvalidation", new Object [] { rec, x.getMessage () });
			x.printStackTrace();
			throw new TransactionException (x);
        };

        return (rec);
    };

	protected void _dump ()
	{
        // Prints each defined map name on standard output, one per line.
        List<String> maps = og.getListOfMapNames ();
        for (String name : maps)
            System.out.println (name);
	};
};
