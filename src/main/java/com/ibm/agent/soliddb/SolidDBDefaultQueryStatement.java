/*
 * Runs one query statement supplied by the query provider and turns each result row into a Record.
 * The public executeSQL picks the data source. Types flagged in-memory use a name fetched once
 * from the grid session's transaction callback and then cached. Other types use the configured
 * default name. The private overload gets a prepared statement from the StatementHelper, binds the
 * arguments by position, runs the query and maps each row into a Record. setQueryProvider and
 * setStatementHelper must be called before executing, because both fields are dereferenced without
 * null checks.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.ObjectGridTransactionImpl;
import com.ibm.agent.impl.PersistentTypeImpl;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.StatementHelper;
import com.ibm.agent.objectcache.og.AgentServerBoot;
import com.ibm.websphere.objectgrid.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SolidDBDefaultQueryStatement implements QueryStatement
{
    private static final String COMPONENT = SolidDBDefaultQueryStatement.class.getName();

    //
    // Trace the number of DAO Instances
    // 
    static int counter = 0;
    static Object lock = new Object();
    /**
     * Increments the shared counter under the static lock and returns the value read inside that
     * lock, so concurrent callers each get a distinct number starting at 1; the local variable
     * shadows the field, hence the class-qualified name.
     */
    static int getCounter()
    {
        int counter;
        synchronized(lock)
        {
            SolidDBDefaultQueryStatement.counter ++;
            counter = SolidDBDefaultQueryStatement.counter;
        }

        return counter;
    }

    QueryProvider queryProvider = null;
    StatementHelper helper = null;

    public SolidDBDefaultQueryStatement()
    {
    }

    public void setStatementHelper(StatementHelper statementHelper)
    {
        helper = statementHelper;
    }

    /**
     * Used for types not flagged in-memory; stays null until setDefaultDataSourceName is called.
     */
    String defaultDataSourceName = null;

    public void setDefaultDataSourceName(String dataSourceName)
    {
        this.defaultDataSourceName = dataSourceName;
    }
    
    /**
     * Filled on the first in-memory lookup and never reset, so later calls reuse the first name
     * found.
     */
    String solidDBDataSourceName = null;

    //
    // Set the QueryProvider
    //
    public void setQueryProvider(QueryProvider queryProvider)
    {
        this.queryProvider = queryProvider;
    }

    /**
     * The unlocked check returns the cached name without locking; the second check inside the lock
     * stops two threads that both saw null from each querying the callback. The casts require an
     * ObjectGridTransactionImpl transaction and a SolidDBTransactionCallback, otherwise
     * ClassCastException.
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

    //
    // execute the SQL and return the result.
    //
    public List<Record> executeSQL(Object[] args, Transaction tx) throws SQLException
    {
        RecordSetMetaInfo qrsi = queryProvider.getRecordSetMetaInfo();
        RecordMetaInfo metaInfo = qrsi.getRecordMetaInfo();
        PersistentType pt = metaInfo.getPersistentType();
        String dsName = null;
        // The cast requires the persistent type to be a PersistentTypeImpl.
        if (((PersistentTypeImpl)pt).isInMemory())
            dsName = getSolidDBDataSourceName(tx);
        else
            dsName = defaultDataSourceName;
        return executeSQL(args, dsName, tx);
    }
    private List<Record> executeSQL(Object[] args, String dsName, Transaction tx) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            RecordSetMetaInfo qrsi = queryProvider.getRecordSetMetaInfo();
            String sql = qrsi.getStatement();
            Log.debug("CET00149D", COMPONENT, "executeSQL", new Object[] {sql});
            // Arguments are bound in array order at JDBC positions 1 to n, so args[0] fills the
            // first placeholder; a null args array fails with NullPointerException at args.length.
            pstmt = helper.getPreparedStatement(dsName, tx, sql);

            //
            // Set parameter values 
            //
            for(int i = 0; i < args.length; i ++)
                helper.setParameter(pstmt, i + 1, args[i]);

            // Tracing runs before execution, so the SQL and arguments are logged even if
            // executeQuery throws.
            if (Log.traceSQLEnabled()) Log.traceSQL(sql, args);
            ResultSet rset = pstmt.executeQuery();
            //
            // Retrieve results
            //
            RecordMetaInfo metaInfo = qrsi.getRecordMetaInfo();
            // The same array is refilled for every row and handed to createRecord each time.
            Object[] values = new Object[metaInfo.getColumnSize()];
            ArrayList<Record> list = new ArrayList<Record>();
            // ri counts result-set columns separately from the record index i, because record-set
            // columns have no result column: for columns [id, children (record set), name], id
            // reads column 1, children is set to null and name reads column 2.
            while (rset.next())
            {
                //
                // parameter index starts from 1
                //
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
                Record rec = helper.createRecord(metaInfo, values);
                Log.debug("CET00150D", COMPONENT, "executeSQL", rec);
                list.add(rec);
            } // while
            // An empty result set yields an empty list, never null.
            return list;
        }
        finally
        {
            // Closing in finally releases the statement on success and on exception; under JDBC
            // this also closes its open ResultSet.
            if (pstmt != null) pstmt.close();
        }
    }
}
