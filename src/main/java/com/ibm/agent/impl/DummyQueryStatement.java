/*
 * Stands in for a query statement. executeSQL logs the query's statement text with the
 * comma-joined arguments and answers from the shared in-memory DummyDatabase. The query provider
 * and statement helper must both be set before executeSQL runs: the record-set meta-info comes
 * from the provider, and the helper is passed on to build records.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.StatementHelper;

import java.util.List;

public class DummyQueryStatement implements QueryStatement {

    /**
     * Counter with its own lock, separate from DummyDatabase's, changed only through getCounter.
     */
    static int counter = 0;

    static Object lock  = new Object();

    static int getCounter() {
        int counter;
        synchronized(lock) {
            counter = ++DummyQueryStatement.counter;
        }
        return counter;
    }

    QueryProvider queryProvider;

    StatementHelper helper;

    /**
     * Constructor
     */
    DummyQueryStatement() {
    }

    @Override
    public void setDefaultDataSourceName(final String def) {
    }

    /**
     * @param h statement helper
     * @see com.ibm.agent.manager.QueryStatement#setStatementHelper(com.ibm.agent.manager.StatementHelper)
     */
    @Override
    public void setStatementHelper(final StatementHelper h) {
        helper = h;
    }

    /**
     * @param qp query provider
     * @see com.ibm.agent.manager.QueryStatement#setQueryProvider(com.ibm.agent.manager.QueryProvider)
     */
    @Override
    public void setQueryProvider(final QueryProvider qp) {
        queryProvider = qp;
    }

    /**
     *
     * @param args condition parameters
     * @param tx transaction
     * @return list of result records
     */
    @Override
    public List<Record> executeSQL(final Object[] args, final Transaction tx) {
        final StringBuffer sb = new StringBuffer();
        // Joins the arguments with commas and no trailing comma, so {1, "x"} gives "1,x". The
        // transaction is not used.
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i != args.length-1) {
                sb.append(",");
            }
        }
        final RecordSetMetaInfo qrsi = queryProvider.getRecordSetMetaInfo();
        System.out.println("DummyQueryStatement#executeSQL:"+qrsi.getStatement()+" "+sb);
        return DummyDatabase.DummyDB.select(args, qrsi, helper);
    }

}
