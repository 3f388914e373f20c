/*
 * Loader that backs one table's map, reading records from the database into the grid and writing
 * grid changes back through SQL Statements. It is either built with its cache manager and
 * RecordMetaInfo, or built empty and set up in preloadMap from the grid's AgentServerBoot, keyed
 * by the backing map's name. get and batchUpdate both take the agent Transaction from the TxID
 * slot reserved by IonianTransactionCallback and obtain a Statement for this table and that
 * transaction. A key with no row comes back as a NullCachedRecord, and batchUpdate issues an
 * insert instead of an update when the prior value reports isNull.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.CachedRecord;
import com.ibm.agent.impl.NullCachedRecord;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.impl.TransactionImpl;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.plugins.Loader;
import com.ibm.websphere.objectgrid.plugins.LoaderException;
import com.ibm.websphere.objectgrid.plugins.LogElement;
import com.ibm.websphere.objectgrid.plugins.LogSequence;
import com.ibm.websphere.objectgrid.plugins.OptimisticCollisionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

public class IonianLoader implements Loader {

    private static final String COMPONENT = IonianLoader.class.getName();
    /**
     * Set by the two-argument constructor or by preloadMap; get and batchUpdate use it to reach
     * the agent container.
     */
    private ObjectGridCacheImpl manager = null;
    private RecordMetaInfo metaInfo = null;
    /**
     * Stays -1 until preloadMap finishes setup; here it is used only for logging.
     */
    private int partitionID = -1;

    public IonianLoader() {

    }

    public IonianLoader(ObjectGridCacheImpl mgr, RecordMetaInfo metaInfo) {
        this.manager = mgr;
        this.metaInfo = metaInfo;
    }

    @Override
    public void preloadMap(Session session, BackingMap backingMap) throws LoaderException {
        // A loader built with its metadata is already configured, so it skips the boot step.
        if (metaInfo != null) return;

        try {
            AgentServerBoot boot = AgentServerBoot.getAgentServerBoot(session.getObjectGrid());
            // Setup runs only when initialize returns true; otherwise manager, metaInfo and
            // partitionID keep their defaults.
            if (boot.initialize(backingMap.getPartitionId())) {

                ServerObjectGridRecordCacheImpl cache = (ServerObjectGridRecordCacheImpl)boot.getRecordCache();
                manager = (ObjectGridCacheImpl)cache.getObjectCache();
                String tableName = backingMap.getName();
                ServerObjectGridCacheImpl c = (ServerObjectGridCacheImpl)manager;
                // The backing map's name serves as the table name for the metadata lookup; if no
                // metadata is found, no partition manager is attached.
                metaInfo = c.getRecordMetaInfo(tableName);


                if (metaInfo != null) {
                    metaInfo.setPartitionManager(new PartitionManagerImpl(backingMap.getPartitionManager()));
                }

                partitionID = backingMap.getPartitionId();

                Log.info(partitionID, "CET00096I", COMPONENT, "preloadMap", tableName);

                // Called last, after metaInfo and partitionID are set for this map.
                boot.backingMapConfigured(backingMap);
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
            Log.error(partitionID, "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            throw new LoaderException(e.getMessage());   
        }
        catch(NamingException e) {
            e.printStackTrace();
            Log.error(partitionID, "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            throw new LoaderException(e.getMessage());
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.error(partitionID, "CET00019E", COMPONENT, "preloadMap", backingMap.getName() + " " +e.getMessage());
            throw new LoaderException(e.getMessage());
        }
    }

    @Override
    public List<Object> get(TxID txid, List keyList, boolean forUpdate) throws LoaderException {
        if (Log.debugEnabled()) Log.debug(partitionID, "CET00104D", COMPONENT, "get", keyList);
        IonianTransactionCallback tcb = (IonianTransactionCallback)txid.getSession().getObjectGrid().getTransactionCallback();
        // The TransactionImpl is read from the slot whose index the grid's
        // IonianTransactionCallback reserved in initialize.
        TransactionImpl tx = (TransactionImpl)txid.getSlot(tcb.getTransactionSlot());
        // checkPartition and getStatement run outside the try below, so their failures reach the
        // caller unwrapped.
        tx.checkPartition();
        Statement stmt = manager.getAgentContainer().getStatement(metaInfo, tx);
        List<Object> valueList = new ArrayList<Object>(keyList.size());
        try {

            for(Object key: keyList) {
                // A record already loaded by a record set in this transaction takes precedence
                // over a database read.
                Record rec  = tx.getRecordLoadedByRecordSet(metaInfo, key);
                if (rec == null) {
                    PersistentTypeImpl pt = (PersistentTypeImpl)tx.getRecordPersistency(metaInfo, key);
                    // Keys whose persistency is NoDB are never read from the database, so they end
                    // up as NullCachedRecord.
                    if (! pt.isNoDB()) {
                        // forUpdate selects the read-for-update SQL variant.
                        if (forUpdate) {
                            rec = stmt.executeReadSQLForUpdate(key, tx);
                        }
                        else {
                            rec = stmt.executeReadSQL(key, tx);
                        }
                    }
                }
                else {
                    if (Log.debugEnabled()) Log.debug(partitionID, "CET00105D", COMPONENT, "get", rec);
                }

                // Keeps one value per key, in key order: keys [k1, k2], where k1 was loaded by a
                // record set and k2 has no row, give [rec1, NullCachedRecord].
                if (rec == null) {
                    NullCachedRecord nr = new NullCachedRecord(metaInfo, manager.getAgentContainer().getAgentCache().getRecordCache());
                    valueList.add(nr);
                }
                else {
                    valueList.add(rec);
                }
            }
            return valueList;
        }
        catch(Throwable e) {
            e.printStackTrace();
            throw new LoaderException(e);
        }
    }

    @Override
    public void batchUpdate(TxID txid, LogSequence sequence) throws LoaderException, OptimisticCollisionException {
        if (Log.debugEnabled()) Log.debug(partitionID, "CET00106D", COMPONENT, "batchUpdate");
        IonianTransactionCallback tcb = (IonianTransactionCallback)txid.getSession().getObjectGrid().getTransactionCallback();
        Transaction tx = (Transaction)txid.getSlot(tcb.getTransactionSlot());
        Statement ionianStmt = manager.getAgentContainer().getStatement(metaInfo, tx);
        try {
            Iterator iter = sequence.getPendingChanges();
            while(iter.hasNext()) {
                LogElement logElement = (LogElement)iter.next();
                // The record used is the first non-null of the current value, the before image and
                // the entry's committed value.
                Record record = (Record)logElement.getCurrentValue();
                if (record == null) {
                    record = (Record)logElement.getBeforeImage();
                }
                if (record == null) {
                    record = (Record)logElement.getCacheEntry().getCommittedValue();
                }

                // Non-persistent records are skipped whatever the change type.
                if (! ((PersistentTypeImpl)record.getPersistentType()).isNonPersistent()) {

                    // Any code other than 0, 1 or 2 falls through the switch and issues no SQL.
                    int code = logElement.getType().getCode();

                    // 0: insert, 1: update, 2: delete
                    switch(code) {
                    case  0:
                        ionianStmt.executeInsertSQL(record, tx);
                        break;
                    case  1:
                        // The before image, or the committed value if there is none, decides
                        // between insert and update.
                        CachedRecord before = (CachedRecord)logElement.getBeforeImage();
                        if (before == null) {
                            before = (CachedRecord)logElement.getCacheEntry().getCommittedValue();
                        }
                        // A prior value that reports isNull means no row is assumed to exist, so
                        // an insert is issued instead of an update.
                        if (before.isNull()) {
                            ionianStmt.executeInsertSQL(record, tx);
                        }
                        else {
                            ionianStmt.executeUpdateSQL(record, tx);
                        }
                        break;
                    case  2:
                        ionianStmt.executeDeleteSQL(record, tx);
                        break;
                    }
                }

            }
        }
        catch(SQLException e) {
            // Logs the exception chained by getNextException rather than e itself, then wraps e;
            // only SQLException is caught here, so other failures propagate as thrown.
            Log.error(partitionID, "CET00086E", COMPONENT, "batchUpdate", e.getNextException());
            throw new LoaderException(e);
        }
    }

}
