/*
 * Performs keyed read, insert, update and delete for one record type, using SQL text and column
 * layout from RecordMetaInfo. Reads go to a single data source: the in-memory one when the type is
 * flagged in-memory, otherwise the default. Each write goes first to the default data source and
 * then, for in-memory types, is repeated against the in-memory one, so the same change reaches
 * both. Each private worker gets a PreparedStatement from the StatementHelper, binds parameters by
 * column type, executes and closes the statement in finally. setRecordMetaInfo, setStatementHelper
 * and setDefaultDataSourceName must be called before any operation.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.ObjectGridTransactionImpl;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.manager.StatementHelper;
import com.ibm.agent.objectcache.og.AgentServerBoot;
import com.ibm.websphere.objectgrid.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SolidDBDefaultStatement implements Statement
{
    private static final String COMPONENT = SolidDBDefaultStatement.class.getName();
    protected String defaultDataSourceName = null;
    /**
     * Filled lazily by getSolidDBDataSourceName and never cleared.
     */
    protected String solidDBDataSourceName = null;
    /**
     * Supplies SQL text, key column positions, column types and column count to every operation.
     */
    protected RecordMetaInfo metaInfo = null;
    protected StatementHelper helper = null;

    public SolidDBDefaultStatement()
    {
    }

    public void setDefaultDataSourceName(String dataSourceName)
    {
        this.defaultDataSourceName = dataSourceName;
    }
    
    public void setRecordMetaInfo(RecordMetaInfo metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public void setStatementHelper(StatementHelper statementHelper)
    {
        helper = statementHelper;
    }

    /**
     * The unlocked check returns the cached name cheaply; the second check inside the lock keeps
     * two threads that both saw null from each querying the callback. The casts require an
     * ObjectGridTransactionImpl transaction and a SolidDBTransactionCallback.
     */
    private String getSolidDBDataSourceName(Transaction tx)
    {
        if (solidDBDataSourceName != null) return solidDBDataSourceName;
        synchronized(this)
        {  
           if(solidDBDataSourceName != null) return solidDBDataSourceName;

           ObjectGridTransactionImpl ogtx = (ObjectGridTransactionImpl)tx;
           Session ogSession = ogtx.getObjectGridSession();
           AgentServerBoot boot = AgentServerBoot.getAgentServerBoot(ogSession);
           SolidDBTransactionCallback txCallback = (SolidDBTransactionCallback)boot.getTransactionCallback();
           solidDBDataSourceName = txCallback.getDataSourceName();

           return solidDBDataSourceName;
        }
    }

    public Record executeReadSQL(Object key, Transaction tx) throws SQLException
    {
        String sql = metaInfo.getReadSQL();
        PersistentType pt = metaInfo.getPersistentType();
        String dsName = null;
        // Reads use only one source, unlike writes, which may touch both.
        if (((PersistentTypeImpl)pt).isInMemory())
            dsName = getSolidDBDataSourceName(tx);
        else
            dsName = defaultDataSourceName;
        return executeReadSQL(sql, key, dsName, tx);
    }

    //
    // execute the SQL statement and return the result in a Record instance.
    //
    public Record executeReadSQLForUpdate(Object key, Transaction tx) throws SQLException
    {
            // Same data-source choice as executeReadSQL but with the for-update SQL; both share
            // the private worker.
            String sql = metaInfo.getReadSQLForUpdate();
            PersistentType pt = metaInfo.getPersistentType();
            String dsName = null;
            if (((PersistentTypeImpl)pt).isInMemory())
                dsName = getSolidDBDataSourceName(tx);
            else
                dsName = defaultDataSourceName;
            return executeReadSQL(sql, key, dsName, tx);
    }

    private Record executeReadSQL(String sql, Object key, String dsName, Transaction tx) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = helper.getPreparedStatement(dsName, tx, sql);
            // The key text is built only when debug is on; each composite key part is rendered as
            // a quoted value followed by a comma, so parts 7 and a give "7","a",.
            if (Log.debugEnabled()) 
            { 
                StringBuffer sb = new StringBuffer(); 
                if (key instanceof RecordCompositeKey)
                {
                    RecordCompositeKey rck = (RecordCompositeKey)key;
                    Object[] args = rck.get();
                    for(int i = 0; i < args.length; i ++)
                    { sb.append('"').append(args[i]); sb.append("\","); }
                }
                else
                    sb.append(key);
                Log.debug("CET00151D", COMPONENT, "executeSQL", new Object[] {sql, sb});
            }
            //
            // Set parameter values
            //
            int[] keyIndex = metaInfo.keyIndex();
            // With a single key column, the key object itself is bound at position 1 using the
            // type of keyIndex[0]. Otherwise the key must be a RecordCompositeKey, whose i-th part
            // is bound at position i+1 with the type of keyIndex[i]; any other key fails with
            // ClassCastException.
            if (keyIndex.length == 1)
            {
                helper.setParameter(pstmt, 1, key, metaInfo.getColumnType(keyIndex[0]));
                if (Log.traceSQLEnabled()) Log.traceSQL(sql, key);
            }
            else
            {
                RecordCompositeKey ckey = (RecordCompositeKey)key; 
                for(int i = 0; i < keyIndex.length; i ++)
                {
                    helper.setParameter(pstmt, i + 1, ckey.get(i), metaInfo.getColumnType(keyIndex[i]));
                }
                if (Log.traceSQLEnabled()) Log.traceSQL(sql, ckey);
            }
            // Only the first row is read and any further rows are ignored; no row returns null.
            ResultSet rset = pstmt.executeQuery();
            //
            // Retrieve results
            //
            if (rset.next())
            {

                //
                // Save column values into the record buffer
                //
                Object[] values = new Object[metaInfo.getColumnSize()];
                // As in the query path, record-set columns become null and consume no result-set
                // column, so ri lags i after each one.
                int ri = 1;
                //
                // get column vales
                //
                for(int i = 0; i < values.length; i ++)
                {
                    //
                    // set null for record set columns
                    //
                    if (metaInfo.isRecordSet(i))
                        values[i] = null;
                    else
                    {
                        //
                        // get value from ResultSet
                        //
                        values[i] = helper.getValue(rset, ri++, metaInfo.getColumnType(i));
                    }
                }
                //
                // create a Record
                //
                return helper.createRecord(metaInfo, values);
            } // if
            else
                return null;
        }
        finally
        {
            if (pstmt != null)
                pstmt.close();
        }
    }

    //
    // execute the SQL statement
    //
    public void executeInsertSQL(Record rec, Transaction tx) throws SQLException
    {
        // The default insert runs first; if it throws, the in-memory insert is skipped and the
        // exception leaves without the error log below. If the in-memory insert fails, it is
        // logged and rethrown after the default insert has already executed.
        executeInsertSQL(rec, defaultDataSourceName, tx);
        try
        {
            PersistentTypeImpl pt = (PersistentTypeImpl)rec.getPersistentType();
            if (pt.isInMemory())
                executeInsertSQL(rec, getSolidDBDataSourceName(tx), tx);
        }
        catch(SQLException e)
        {
            Log.error("CET00055E", COMPONENT, "executeInserSQL", rec, e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private void executeInsertSQL(Record rec, String dsName, Transaction tx) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            String sql = metaInfo.getInsertSQL();
            // size counts every column, including RELATIONSET ones, which the debug text prints
            // but the loop below does not bind.
            int size = metaInfo.getColumnSize();
            if (Log.debugEnabled()) 
            { 
                StringBuffer sb = new StringBuffer(); 
                for(int i = 0; i < size; i ++)
                { sb.append('"').append(rec.get(i)); sb.append("\","); }
                Log.debug("CET00152D", COMPONENT, "executeInsertSQL", new Object[] {sql, sb});
            }
            pstmt = helper.getPreparedStatement(dsName, tx, sql);
            // pidx advances only for bound columns: for columns [id, rel (RELATIONSET), name], id
            // goes to position 1 and name to position 2.
            int pidx = 1;
            //
            // Set parameter values
            //
            for(int i = 0; i < size; i ++)
            {
                int ctype = metaInfo.getColumnType(i);
                if (ctype == RecordMetaInfo.RELATIONSET) continue;
                helper.setParameter(pstmt, pidx++, rec.get(i), ctype);
            }
            // The trace list uses the same skip rule, so the logged arguments match the binding
            // order.
            if (Log.traceSQLEnabled())
            {
                ArrayList<Object> args = new ArrayList<Object>();
                for(int i = 0; i < size; i ++)
                {
                    int ctype = metaInfo.getColumnType(i);
                    if (ctype == RecordMetaInfo.RELATIONSET) continue;
                    args.add(rec.get(i));
                }
                Log.traceSQL(sql, args.toArray());
            }
            pstmt.executeUpdate();
        }
        finally
        {
            if (pstmt != null)
                pstmt.close();
        }
    }

    //
    // update the SQL statement
    //
    public void executeUpdateSQL(Record rec, Transaction tx) throws SQLException
    {
        // Same two-source order and error handling as executeInsertSQL.
        executeUpdateSQL(rec, defaultDataSourceName, tx);
        try
        {
            PersistentTypeImpl pt = (PersistentTypeImpl)rec.getPersistentType();
            if (pt.isInMemory())
                executeUpdateSQL(rec, getSolidDBDataSourceName(tx), tx);
        }
        catch(SQLException e)
        {
            Log.error("CET00056E", COMPONENT, "executeInserSQL", rec, e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private void executeUpdateSQL(Record rec, String dsName, Transaction tx) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            String sql = metaInfo.getUpdateSQL();
            int size = metaInfo.getColumnSize();
            if (Log.debugEnabled()) 
            { 
                StringBuffer sb = new StringBuffer(); 
                for(int i = 0; i < size; i ++)
                { sb.append('"').append(rec.get(i)); sb.append("\","); }
                Log.debug("CET00153D", COMPONENT, "executeUpdateSQL", new Object[] {sql, sb});
            }
            pstmt = helper.getPreparedStatement(dsName, tx, sql);
            // SET values are bound first in column order, skipping RELATIONSET, and the WHERE key
            // values continue the numbering. For columns [id, rel, name] keyed on id, this gives
            // id at 1, name at 2 and key id at 3, so the update SQL's placeholders must follow
            // that order.
            int pidx = 1;
            //
            // Set parameter values
            //
            for(int i = 0; i < size; i ++)
            {
                int ctype = metaInfo.getColumnType(i);
                if (ctype == RecordMetaInfo.RELATIONSET) continue;
                helper.setParameter(pstmt, pidx, rec.get(i), metaInfo.getColumnType(i));
                pidx ++;
            }
            //
            // Set WHERE clause
            //
            int[] keyIndex = metaInfo.keyIndex();
            // Key columns are bound here again even though they were already bound in the SET
            // part.
            for(int i = 0; i < keyIndex.length; i ++)
            {
                helper.setParameter(pstmt, pidx, rec.get(keyIndex[i]), metaInfo.getColumnType(keyIndex[i]));
                pidx ++;
            }

            if (Log.traceSQLEnabled())
            {
                ArrayList<Object> args = new ArrayList<Object>();
                for(int i = 0; i < size; i ++)
                {
                    int ctype = metaInfo.getColumnType(i);
                    if (ctype == RecordMetaInfo.RELATIONSET) continue;
                    args.add(rec.get(i));
                }
                for(int i = 0; i < keyIndex.length; i ++) args.add(rec.get(keyIndex[i]));
                Log.traceSQL(sql, args.toArray());
            }
            pstmt.executeUpdate();
        }
        finally
        {
            if (pstmt != null)
                pstmt.close();
        }
    }

    //
    // delete the SQL statement
    //
    public void executeDeleteSQL(Record rec, Transaction tx) throws SQLException
    {
        // Same two-source order and error handling as executeInsertSQL.
        executeDeleteSQL(rec, defaultDataSourceName, tx);
        try
        {
            PersistentTypeImpl pt = (PersistentTypeImpl)rec.getPersistentType();
            if (pt.isInMemory())
                executeDeleteSQL(rec, getSolidDBDataSourceName(tx), tx);
        }
        catch(SQLException e)
        {
            Log.error("CET00054E", COMPONENT, "executeDeleteSQL", rec, e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private void executeDeleteSQL(Record rec, String dsName, Transaction tx) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            //
            // Set SQL statement
            //
            String sql = metaInfo.getDeleteSQL();
            // The debug text prints every column, though only key columns are bound.
            if (Log.debugEnabled()) 
            { 
                StringBuffer sb = new StringBuffer(); 
                int size = metaInfo.getColumnSize();
                for(int i = 0; i < size; i ++)
                { sb.append('"').append(rec.get(i)); sb.append("\","); }
                Log.debug("CET00154D", COMPONENT, "executeDeleteSQL", new Object[] {sql, sb});
            }
            pstmt = helper.getPreparedStatement(dsName, tx, sql);
            //
            // Set parameter values
            //
            int pidx = 1;
            // Only key columns are bound, numbered from 1 in keyIndex order.
            int[] keyIndex = metaInfo.keyIndex();
            for(int i = 0; i < keyIndex.length; i ++)
            {
                helper.setParameter(pstmt, pidx, rec.get(keyIndex[i]), metaInfo.getColumnType(keyIndex[i]));
                pidx ++;
            }

            if (Log.traceSQLEnabled())
            {
                ArrayList<Object> args = new ArrayList<Object>();
                //
                // Set WHERE clause
                //
                for(int i = 0; i < keyIndex.length; i ++) args.add(rec.get(keyIndex[i]));
                Log.traceSQL(sql, args.toArray());
            }
            // The affected-row count is not checked, so deleting a row that does not exist raises
            // no error.
            pstmt.executeUpdate();
        }
        finally
        {
            if (pstmt != null)
                pstmt.close();
        }
    }
}
