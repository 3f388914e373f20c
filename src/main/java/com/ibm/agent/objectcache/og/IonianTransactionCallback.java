/*
 * Transaction callback that gives each grid transaction a JDBC connection manager and commits or
 * rolls it back along with the grid transaction. initialize reserves two TxID slots. One holds the
 * connection manager that begin creates; the other holds the agent Transaction that loaders read
 * and that commit and rollback first offer to an agent-level callback from AgentServer. When no
 * DataSourcePool is available, begin, commit and rollback do nothing. A fatal commit or rollback
 * result sets a flag that makes every later begin fail.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.ConnectionLock;
import com.ibm.agent.impl.JDBCConnectionManager;
import com.ibm.agent.impl.JDBCConnectionManagerImpl;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.plugins.TransactionCallback;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.util.List;

public class IonianTransactionCallback implements TransactionCallback {

    private static final String COMPONENT = IonianTransactionCallback.class.getName();
    /**
     * Set only by the one-argument constructor; the no-arg form leaves it null, so JDBC work then
     * depends on a subclass overriding getDataSourcePool.
     */
    private DataSourcePool dataSourcePool;
    private int connectionSlot;
    private int transactionSlot;
    /**
     * Once true, nothing in this class resets it.
     */
    private boolean fatal = false;
  
    /**
     * One lock per callback, shared by every connection manager it creates.
     */
    private ConnectionLock connectionLock;

    public IonianTransactionCallback() {
        this.connectionLock = new ConnectionLock();
        Log.debug("CET00109D", COMPONENT, "constructor"); 
    }

    public IonianTransactionCallback(DataSourcePool dsPool) {
        this.dataSourcePool = dsPool;
        this.connectionLock = new ConnectionLock();
        Log.debug("CET00110D", COMPONENT, "constructor", dsPool);
    }

    public DataSourcePool getDataSourcePool() {
        return dataSourcePool;
    }

    /**
     * Base default; a subclass returns the name set on each connection manager in begin.
     */
    public String getPrimaryDataSourceName() {
        return null;
    }

    public ConnectionLock getConnectionLock() {
        return connectionLock;
    }



    /**
     * Base default used in log calls; a subclass reports a real partition.
     */
    public int getPartitionID() {
       return -1;
    }



    @Override
    public void initialize(ObjectGrid objectGrid) throws TransactionCallbackException {
        // Both slot indices must be reserved before any TxID is used, since begin, commit,
        // rollback and the loaders read them.
        connectionSlot = objectGrid.reserveSlot("IBM_TXID");
        transactionSlot = objectGrid.reserveSlot("IBM_TXID");
    }

    @Override
    public void begin(TxID txid) throws TransactionCallbackException {
        // Refuses new transactions after a fatal commit or rollback, because the local cache may
        // no longer match the database.
        if (fatal) throw new TransactionCallbackException("no more transactions cannot be started because local cache might be inconsistent.");
        DataSourcePool ds = getDataSourcePool();
        // Without a pool no connection manager is stored, and commit and rollback then also return
        // early.
        if (ds == null) return;
        JDBCConnectionManager conn = new JDBCConnectionManagerImpl(ds, connectionLock);
        String primaryDS = getPrimaryDataSourceName();
        conn.setPrimaryDataSourceName(primaryDS);
        txid.putSlot(connectionSlot, conn);
    }

    @Override
    public void commit(TxID txid) throws TransactionCallbackException {
        DataSourcePool ds = getDataSourcePool();
        if (ds == null) return;

        com.ibm.agent.manager.TransactionCallback cetaTxCallback = AgentServer.getTransactionCallback();
        if (cetaTxCallback != null) {
            Transaction tx = (Transaction)txid.getSlot(getTransactionSlot());
            try {
                if (tx != null) {                   
                    // A true result means the agent-level callback handled the commit, so the JDBC
                    // commit below is skipped; false falls through to it.
                    if (cetaTxCallback.commit(tx)) return;
                }
            }
            catch(Exception e) {
                throw new TransactionCallbackException(e);
            }
        }
        JDBCConnectionManager connection = (JDBCConnectionManager)txid.getSlot(connectionSlot);
        // No connection manager in the slot means there is nothing to commit.
        if (connection == null) return;
        // FATAL marks the whole callback unusable, WARNING fails only this transaction, and any
        // other state returns normally.
        int state = connection.commit(false);
        if (state == JDBCConnectionManager.FATAL) {
            fatal = true;
            Log.error(getPartitionID(), "CET00025E", COMPONENT, "commit");
            // Exceptions collected by the connection manager are printed before the callback
            // throws.
            List<Exception> exceptions = connection.getExceptions();
            for(Exception e: exceptions) {
                e.printStackTrace();
            }
            throw new TransactionCallbackException("fatal error");
        }
        else if (state == JDBCConnectionManager.WARNING) {
            Log.warning(getPartitionID(), "CET00023W", COMPONENT, "commit");
            List<Exception> exceptions = connection.getExceptions();
            for(Exception e: exceptions) {
                e.printStackTrace();
            }
            throw new TransactionCallbackException("commit was failed");
        }
    }

    @Override
    public void rollback(TxID txid) throws TransactionCallbackException {
        DataSourcePool ds = getDataSourcePool();
        if (ds == null) return;

        com.ibm.agent.manager.TransactionCallback cetaTxCallback = AgentServer.getTransactionCallback();
        if (cetaTxCallback != null) {
            Transaction tx = (Transaction)txid.getSlot(getTransactionSlot());
            try {
                if (tx != null) {                   
                    // Same hand-off as in commit: a true result skips the JDBC rollback.
                    if (cetaTxCallback.rollback(tx)) return;
                }
            }
            catch(Exception e) {
                throw new TransactionCallbackException(e);
            }
        }
        JDBCConnectionManager connection = (JDBCConnectionManager)txid.getSlot(connectionSlot);
        if (connection == null) return;
        int state = connection.rollback(false);
        if (state == JDBCConnectionManager.FATAL) {
            // A fatal rollback disables later transactions just as a fatal commit does.
            fatal = true;
            Log.error(getPartitionID(), "CET00025E", COMPONENT, "rollback");
            List<Exception> exceptions = connection.getExceptions();
            for(Exception e: exceptions) {
                e.printStackTrace();
            }
            throw new TransactionCallbackException("fatal error");
        }
        else if (state == JDBCConnectionManager.WARNING) {
            Log.warning(getPartitionID(), "CET00024W", COMPONENT, "rollback");
            List<Exception> exceptions = connection.getExceptions();
            for(Exception e: exceptions) {
                e.printStackTrace();
            }
            throw new TransactionCallbackException("rollback was failed");
        }
    }

    @Override
    public boolean isExternalTransactionActive(Session session) {
        // Always false, so no external transaction is ever reported as active.
        return false;
    }

    public final int getConnectionSlot() {
        return this.connectionSlot;
    }

    public final int getTransactionSlot() {
        return this.transactionSlot;
    }




}
