/*
 * Contract for per-record SQL access: once the meta info, default data source and helper are set,
 * the execute methods read a record by key, optionally for update, or insert, update or delete a
 * given record within a transaction, reporting failures as SQLException.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;

import java.sql.SQLException;

public interface Statement {

    public void setRecordMetaInfo(final RecordMetaInfo metaInfo);

    public void setDefaultDataSourceName(final String dataSourceName);

    public void setStatementHelper(final StatementHelper helper);

    public Record executeReadSQL(Object key, Transaction t) throws SQLException;

    public Record executeReadSQLForUpdate(Object key, Transaction t) throws SQLException;

    public void executeInsertSQL(Record r, Transaction t) throws SQLException;

    public void executeUpdateSQL(Record r, Transaction t) throws SQLException;

    public void executeDeleteSQL(Record r, Transaction t) throws SQLException;

}
