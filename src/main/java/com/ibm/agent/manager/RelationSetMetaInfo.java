/*
 * Describes a child record set tied to a parent record by pairs of key columns, either as column
 * indices copied at construction or as column names resolved to indices once the parent meta info
 * is set. Construction also registers this set on its record meta info, which accepts only one
 * such set. The read statement is either supplied through setStatement or built lazily on the
 * first getStatement call from the record's columns and the related record key columns.
 */
package com.ibm.agent.manager;

public class RelationSetMetaInfo extends RecordSetMetaInfo {

    int[] parentKeyIndex = null;
    int[] recordKeyIndex = null;
    String[] parentKey = null;
    String[] recordKey = null;
    String readSQL = null;

    public RelationSetMetaInfo(final RecordMetaInfo metaInfo, final int[] parentKeyIndex, final int[] recordKeyIndex) {
        super(metaInfo);
        // Throws IllegalStateException if this record meta info is already registered with another
        // relation set.
        metaInfo.addedToRelationSet(this);
        if (parentKeyIndex.length != recordKeyIndex.length) {
            throw new IllegalArgumentException("invalid length of arrays");
        }
        this.parentKeyIndex = new int[parentKeyIndex.length];

        // Copied so later edits to the caller's arrays do not change this relation.
        System.arraycopy(parentKeyIndex, 0, this.parentKeyIndex, 0, parentKeyIndex.length);
        this.recordKeyIndex = new int[recordKeyIndex.length];

        System.arraycopy(recordKeyIndex, 0, this.recordKeyIndex, 0, recordKeyIndex.length);
    }

    public RelationSetMetaInfo(final RecordMetaInfo metaInfo, final String[] parentKey, final String[] recordKey) {
        super(metaInfo);
        metaInfo.addedToRelationSet(this);
        // Names are kept as given and turned into indices only in setParentRecordMetaInfo; until
        // then both index arrays stay null.
        this.parentKey = parentKey;
        this.recordKey = recordKey;
    }

    @Override
    public void setParentRecordMetaInfo(final RecordMetaInfo parent) {
        super.setParentRecordMetaInfo(parent);
        // Resolution uses getIndex on both meta infos, which throws IllegalStateException unless
        // define has already run on them.
        if (parentKey != null && recordKey != null)
            addRelations(parentKey, recordKey);
    }

    public int[] getRelatedParentKeyIndex() {
        return parentKeyIndex;
    }

    public int[] getRelatedKeyIndex() {
        return recordKeyIndex;
    }

    /**
     * Sets a SQL statement template that specifies how to retrieve the records.
     * The statement should be in the SQL "SELECT" statement.
     * For example,
     *
     * <pre>
     * SELECT QTY,AMOUNT,NAME FROM CUSTOMER
     * </pre>
     *
     * @see #getStatement()
     */

    @Override
    public void setStatement(final String sql) {
        // Stored in readSQL rather than the base field, so getStatement returns it and never
        // generates one.
        readSQL = sql;
    }

    /**
     * Gets a statement template to get the records.
     *
     * @return a SQL statement.
     * @see #setStatement(String)
     */
    @Override
    public String getStatement() {
        // Built only when no statement was set; the lock makes concurrent first calls generate it
        // only once, and it needs recordKeyIndex to be resolved by then.
        if (readSQL == null) {
            synchronized (this) {
                if (readSQL == null) {
                    readSQL = generateReadSQL();
                }
            }
        }
        return readSQL;
    }

    private void addRelations(final String[] parentKey, final String[] recordKey) {
        if (parentKey.length != recordKey.length) {
            throw new IllegalArgumentException("invalid length of arrays");
        }

        parentKeyIndex = new int[parentKey.length];
        recordKeyIndex = new int[recordKey.length];

        int index = -1;
        for (int i = 0; i < parentKey.length; ++i) {
            // An unknown column name makes getIndex throw IllegalArgumentException, leaving the
            // index arrays partly filled.
            index = parentMetaInfo.getIndex(parentKey[i]);
            parentKeyIndex[i] = index;
        }
        for (int i = 0; i < recordKey.length; ++i) {
            index = metaInfo.getIndex(recordKey[i]);
            recordKeyIndex[i] = index;
        }
    }

    /**
     * Every column except relation-set columns goes into the SELECT list.
     * For columns A and B with key index [0]: "SELECT A,B FROM T WHERE A=?".
     */
    private String generateReadSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        int csize = metaInfo.getColumnSize();
        boolean first = true;
        for (int i = 0; i < csize; ++i) {
            if (metaInfo.getColumnType(i) == RecordMetaInfo.RELATIONSET)
                continue;
            String n = metaInfo.getColumnName(i);
            if (!first)
                sql.append(',');
            first = false;
            sql.append(n);
        }
        sql.append(" FROM ");
        sql.append(metaInfo.getTableName());
        sql.append(" WHERE ");
        // One placeholder per related record key, in recordKeyIndex order; for columns ID, NAME,
        // PID and key index [2] this yields "WHERE PID=?".
        for (int i = 0; i < recordKeyIndex.length; ++i) {
            String n = metaInfo.getColumnName(recordKeyIndex[i]);
            // A relation-set column has no value in the table, so it is left out of the condition.
            if (metaInfo.getColumnType(recordKeyIndex[i]) != RecordMetaInfo.RELATIONSET) {
                sql.append(n);
                sql.append("=?");
                if (i != recordKeyIndex.length - 1)
                    sql.append(" AND ");
            }
        }
        return sql.toString();
    }
}
