/*
 * Stands in for a per-record SQL statement. Each execute method logs the matching SQL text from
 * the record meta-info with the key or column values, then delegates to the shared DummyDatabase.
 * Both read variants call the same single-key select, so a missing record of most types comes back
 * fabricated. Insert and update store the record, while delete only logs. setRecordMetaInfo and
 * setStatementHelper must be called first, and no method uses its transaction argument.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.manager.StatementHelper;

public class DummyStatement implements Statement {

    /**
     * Supplies the SQL strings for logging, the column count, and the table identity inside
     * DummyDatabase.
     */
    RecordMetaInfo metaInfo;
    StatementHelper helper;

    /**
     * Constructor
     */
    DummyStatement() {
    }

    @Override
    public void setDefaultDataSourceName(final String def) {
    }

    /**
     * @param metaInfo record meta information
     * @see com.ibm.agent.manager.Statement#setRecordMetaInfo(com.ibm.agent.manager.RecordMetaInfo)
     */
    @Override
    public void setRecordMetaInfo(final RecordMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    /**
     * @param h statement helper
     * @see com.ibm.agent.manager.Statement#setStatementHelper(com.ibm.agent.manager.StatementHelper)
     */
    @Override
    public void setStatementHelper(final StatementHelper h) {
        helper = h;
    }

    /**
     * @param key record key
     * @param tx transaction
     * @return record
     */
    @Override
    public Record executeReadSQL(final Object key, final Transaction tx) {
        // A composite key is logged part by part with a comma after each part, so (1, 2) gives
        // "1,2,"; any other key is logged by its string form.
        final StringBuffer sb = new StringBuffer();
        if (key instanceof RecordCompositeKey) {
            final RecordCompositeKey rck = (RecordCompositeKey)key;
            final Object[] args = rck.get();
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                sb.append(",");
            }
        } else {
            sb.append(key);
        }
        System.out.println("DummyStatement#executeSQL:"+metaInfo.getReadSQL()+" "+key+" "+sb);
        return DummyDatabase.DummyDB.select(key, metaInfo, helper);
    }

    /**
     * @param key record key
     * @param tx transaction
     * @return record
     */
    @Override
    public Record executeReadSQLForUpdate(final Object key, final Transaction tx) {
        final StringBuffer sb = new StringBuffer();
        if (key instanceof RecordCompositeKey) {
            final RecordCompositeKey rck = (RecordCompositeKey)key;
            final Object[] args = rck.get();
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
                sb.append(",");
            }
        } else {
            sb.append(key);
        }
        System.out.println("DummyStatement#executeReadSQLForUpdate:"+metaInfo.getRecordType()+" "+metaInfo.getReadSQLForUpdate()+" "+key+" "+sb);
        return DummyDatabase.DummyDB.select(key, metaInfo, helper);
    }

    /**
     * @param rec input record
     * @param tx transaction
     */
    @Override
    public void executeInsertSQL(final Record rec, final Transaction tx) {
        final StringBuffer sb = new StringBuffer();
        // Reads columns 0 to getColumnSize()-1, so the record must have at least that many
        // columns.
        final int size = metaInfo.getColumnSize();
        for (int i = 0; i < size; i++) {
            sb.append(rec.get(i));
            sb.append(",");
        }
        System.out.println("DummyStatement#executeInsertSQL:"+metaInfo.getInsertSQL()+" "+sb);
        DummyDatabase.DummyDB.insert(rec);
    }

    /**
     * @param rec input record
     * @param tx transaction
     */
    @Override
    public void executeUpdateSQL(final Record rec, final Transaction tx) {
        final StringBuffer sb = new StringBuffer();
        final int size = metaInfo.getColumnSize();
        for (int i = 0; i < size; i++) {
            sb.append(rec.get(i));
            sb.append(",");
        }
        System.out.println("DummyStatement#executeUpdateSQL:"+metaInfo.getUpdateSQL()+" "+sb);
        DummyDatabase.DummyDB.update(rec);
    }

    /**
     * @param rec input record
     * @param tx transaction
     */
    @Override
    public void executeDeleteSQL(final Record rec, final Transaction tx) {
        final StringBuffer sb = new StringBuffer();
        final int size = metaInfo.getColumnSize();
        for (int i = 0; i < size; i++) {
            sb.append(rec.get(i));
            sb.append(",");
        }
        // Nothing is removed from DummyDatabase, so later reads still return the deleted record.
        System.out.println("DummyStatement#executeDeleteSQL:"+metaInfo.getDeleteSQL()+" "+sb);
    }

}
