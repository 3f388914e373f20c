/*
 * Contract for running a record-set query: set the helper, default data source and query provider,
 * then executeSQL runs it with the given parameters and transaction, returning records.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;

import java.sql.SQLException;
import java.util.List;

public interface QueryStatement {

    public void setStatementHelper(final StatementHelper helper);

    public void setDefaultDataSourceName(final String dataSourceName);

    public void setQueryProvider(final QueryProvider queryProvider);

    public List<Record> executeSQL(Object[] params, Transaction t) throws SQLException;

}
