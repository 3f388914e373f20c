package com.ibm.agent.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Two phases. Columns are collected in list; define() then freezes them into columns and index and
 * sets list to null. After that, add methods throw IllegalStateException, and most lookups throw
 * it before that point.
 */
public class RecordMetaInfo {

    /**
     * index is the column's position in definition order.
     */
    static class Col {
        String name;
        int type;
        int index;
        RelationSetMetaInfo relationSet = null;
        boolean isKey = false;

        Col(final String n, final int t, final int i) {
            name = n;
            type = t;
            index = i;
        }

        Col(final String n, final RelationSetMetaInfo rs, final int i) {
            name = n;
            type = RELATIONSET;
            relationSet = rs;
            index = i;
        }
    };

    /**
     * Type code for a column that holds a child relation set rather than an SQL value. Generated
     * SQL leaves such columns out.
     */
    public final static int RELATIONSET = 2015;

    ArrayList<Col> list = new ArrayList<Col>();
    Col[] columns;
    HashMap<String, Col> index;
    String recordType;
    String schema;
    String tableName;
    ArrayList<Col> keys = new ArrayList<Col>();
    int[] keyIndex;
    int agentKeyIndex = 0;
    String agentKey = null;
    boolean isAgentRecord = false;
    RelationSetMetaInfo pointedRelationSetMetaInfo = null;
    PersistentType persistent = null;
    Object[] initValues = null;
    String readSQL = null;
    String readSQLForUpdate = null;
    String insertSQL = null;
    String updateSQL = null;
    String deleteSQL = null;
    boolean notFoundCache = true;
    PartitionManager partitionManager = null;
    long lastInvalidationTime = -1;
    Object lastInvalidationTimeLock = new Object();
    Class<? extends Statement> statementClass = null;
    Properties statementProp = null;

    public RecordMetaInfo(final String name) {
        recordType = name;
        tableName = name;
    }

    /**
     * A record type may belong to only one relation set; a second call throws. The
     * RelationSetMetaInfo constructors call this.
     */
    synchronized void addedToRelationSet(final RelationSetMetaInfo rsmi) {
        if(pointedRelationSetMetaInfo != null)
            throw new IllegalStateException("The number of parent must be one:" + recordType);
        pointedRelationSetMetaInfo = rsmi;
    }

    /**
     * Set the initial values for instance variables.
     *
     * @param value an array of objects of initial values.
     * @see #getInitValues()
     */
    public void setInitValues(final Object[] value) {
        initValues = value;
    }

    /**
     * Get the initial values for instance variables.
     *
     * @return an array of objects of initial values.
     * @see #setInitValues(Object[])
     */
    public Object[] getInitValues() {
        return initValues;
    }

    /**
     * Returns the number of columns defined in this instance.
     *
     * @return the number of columns.
     * @see  #getColumnType(int)
     * @see  #getColumnName(int)
     */
    public int getColumnSize() {
        // columns is null until define(), so this throws NullPointerException before then.
        return columns.length;
    }

    /**
     * Returns the name of a column.
     *
     * @param     index   the column number.
     * @return    the name of the <CODE>index</CODE>-th
     *            column of this record type.
     * @throws    IllegalArgumentException if this record type does not
     *            have the column <CODE>index</CODE>.
     */
    public String getColumnName(final int index) {
        return getCol0(index).name;
    }

    /**
     * Returns the type of the specified column.
     * <P>
     * Predefined types are defined in <CODE>java.sql.Types</CODE>.
     *
     * @param     index   the column number.
     * @return    the type of the <CODE>index</CODE>-th
     *            column of this record type.
     * @throws    IllegalArgumentException if this record type does not
     *            have the column <CODE>index</CODE>.
     * @see       java.sql.Types
     */
    public int getColumnType(final int index) {
        return getCol0(index).type;
    }

    /**
     * Sets if the specified key object will be cached when <CODE>findByKey</CODE> is
     * executed and the records is not found.
     * <p>
     * If this method is not called for this instance, the default value is
     * <CODE>true</CODE>.
     *
     * @param    b   <CODE>true</CODE> if the specified key will be cached when the key
     *               object is used in <CODE>findByKey</CODE> and no record found.
     *               <CODE>false</CODE> if the specified key will not be cached.
     * @see      #getNotFoundCache()
     */
    public void setNotFoundCache(final boolean b) {
        notFoundCache = b;
    }

    /**
     * Returns if the specified key object will be cached when <CODE>findByKey</CODE> is
     * executed and the records is not found.
     *
     * @return            <CODE>true</CODE> if the specified key will be cached when
     *                    the key object is used in <CODE>findByKey</CODE> and no
     *                    record found.
     *                    If the specified key will not be cached in any case, this
     *                    method returns false.
     * @see      #setNotFoundCache(boolean)
     */
    public boolean getNotFoundCache() {
        return notFoundCache;
    }

    /**
     * Returns whether the specified column is a key element.
     *
     * @param     column  the column number.
     * @return    <code>true</code> if the specified column is a key element of this
     *            record type. Otherwise, <code>false</code> is returned.
     */
    public boolean isKey(final int column) {
        return getCol0(column).isKey;
    }

    /**
     * Sets the table name associated with this record.
     *
     * By default, the table name is the same to the record type.
     *
     * @param name the tableName to set
     */
    public void setTableName(final String name) {
        this.tableName = name;
    }

    public RelationSetMetaInfo getPointedRelationSetMetaInfo() {
        return pointedRelationSetMetaInfo;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getSchema() {
        return schema;
    }

    /**
     * Gets the table name associated with this record.
     *
     * By default, the table name is the same to the record type.
     *
     * @return the table name associated with this record. If the schema name
     * is defined, it returns &lt;schema&gt;.&lt;table&gt;.
     */
    public String getTableName() {
        // An empty schema counts as none. Schema "S" with table "T" gives "S.T".
        if (schema != null && schema.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(schema);
            sb.append('.');
            sb.append(tableName);
            return sb.toString();
        } else
            return tableName;
    }

    public void add(final String name, final int type) {
        if (list == null) {
            throw new IllegalStateException("already defined");
        }
        int size = list.size();
        list.add(new Col(name, type, size));
    }

    /**
     * Keys keep the order of addAsKey calls. That order becomes keyIndex and the order of WHERE
     * placeholders.
     */
    public void addAsKey(final String name, final int type) {
        if (list == null) {
            throw new IllegalStateException("already defined");
        }
        int size = list.size();
        Col c = new Col(name, type, size);
        list.add(c);
        keys.add(c);
    }

    public void add(final String name, final RelationSetMetaInfo metaInfo) {
        if (list == null) {
            throw new IllegalStateException("already defined");
        }
        int size = list.size();
        list.add(new Col(name, metaInfo, size));
    }

    /**
     * If a name is also set, define() resolves the name and overwrites this index.
     */
    public void setIndexOfAgentKey(final int index) {
        agentKeyIndex = index;
        isAgentRecord = true;
    }

    public void setIndexOfAgentKey(final String key) {
        agentKey = key;
        isAgentRecord = true;
    }

    public int getIndexOfAgentKey() {
        return agentKeyIndex;
    }

    public boolean isAgentRecord() {
        return isAgentRecord;
    }

    public void setPersistent(final PersistentType p) {
        persistent = p;
    }

    /**
     * The default is fixed on first call, so a later setDefaultType does not change this record.
     */
    public PersistentType getPersistentType() {
        if (persistent == null)
            persistent = PersistentType.getDefaultType();
        return persistent;
    }

    /**
     * An unset type is inherited from the parent record, or becomes PERSISTENT (not
     * getDefaultType()) when there is no parent. A type already fixed by getPersistentType() is
     * kept. The relation set's parent must be set before this runs.
     */
    public void validate() {
        PersistentType parentType = null;
        RecordMetaInfo parentrmi = null;
        if (pointedRelationSetMetaInfo != null) {
            parentrmi = pointedRelationSetMetaInfo.getParentRecordMetaInfo();
            parentType = parentrmi.getPersistentType();
        }

        if (persistent == null) {
            if (parentType == null) {
                persistent = PersistentType.PERSISTENT;
            } else {
                persistent = parentType;
            }
        }
    }

    public String getAgentKey() {
        return agentKey;
    }

    public boolean isRecordSet(final int i) {
        Col c = getCol(i);
        return c.type == RELATIONSET;
    }

    public int getType(final int i) {
        Col c = getCol(i);
        return c.type;
    }

    public int getType(final String name) {
        Col c = getCol(name);
        return c.type;
    }

    public int getIndex(final String name) {
        Col c = getCol(name);
        return c.index;
    }

    public String getName(final int i) {
        Col c = getCol(i);
        return c.name;
    }

    public RelationSetMetaInfo getRelationSetMetaInfo(final String name) {
        Col c = getCol(name);
        return c.relationSet;
    }

    public RelationSetMetaInfo getRelationSetMetaInfo(final int i) {
        Col c = getCol(i);
        return c.relationSet;
    }

    /**
     * Throws until define() has run.
     */
    public int size() {
        if (list != null) {
            throw new IllegalStateException("not defined");
        }
        return columns.length;
    }

    public int[] keyIndex() {
        return keyIndex;
    }

    public void setPartitionManager(final PartitionManager partitionManager) {
        this.partitionManager = partitionManager;
    }

    public PartitionManager getPartitionManager() {
        return partitionManager;
    }

    /**
     * Runs once: a second call returns early because list is null, so the first schema sticks.
     * Columns and index must be built first, since key resolution, agent-key lookup and SQL
     * generation all read them. Only SQL still null is generated, so statements set beforehand are
     * kept.
     */
    public void define(final String schema) {
        if (list == null)
            return;
        this.schema = schema;
        columns = new Col[list.size()];
        index = new HashMap<String, Col>();
        for (int i = 0; i < columns.length; ++i) {
            columns[i] = list.get(i);
            // A duplicate name keeps both columns, but the name lookup finds the later one.
            index.put(columns[i].name, columns[i]);
            if (columns[i].relationSet != null)
                columns[i].relationSet.getRecordMetaInfo().define(schema);
        }
        list = null;

        keyIndex = new int[keys.size()];
        for (int i = 0; i < keyIndex.length; ++i) {
            Col c = keys.get(i);
            keyIndex[i] = c.index;
            c.isKey = true;
        }
        keys = null;

        // An unknown agent key name throws IllegalArgumentException. If neither form was set,
        // agentKey becomes column 0's name while isAgentRecord stays false.
        if (agentKey != null)
            agentKeyIndex = getIndex(agentKey);
        else
            agentKey = getName(agentKeyIndex);
        if (readSQL == null)
            readSQL = generateReadSQL();
        if (readSQLForUpdate == null)
            readSQLForUpdate = generateReadSQLForUpdate();
        if (updateSQL == null)
            updateSQL = generateUpdateSQL();
        if (insertSQL == null)
            insertSQL = generateInsertSQL();
        if (deleteSQL == null)
            deleteSQL = generateDeleteSQL();
    }

    /**
     * defines the SQL statement of SELECT for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * SELECT column1,column2, .... FROM tablename
     *</pre>
     * @param sql the SQL statement of SELECT
     */
    public void setReadSQL(final String sql) {
        readSQL = sql;
    }

    /**
     * gets the SQL statement of SELECT for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * SELECT column1,column2, .... FROM tablename WHERE KEY1=? AND KEY2=? ...
     *</pre>
     *
     * @return the SQL statement of SELECT
     */
    public String getReadSQL() {
        return readSQL;
    }

    /**
     * defines the SQL statement of SELECT FOR UPDATE for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * SELECT column1,column2, .... FROM tablename FOR UPDATE
     *</pre>
     *
     * @param sql the SQL statement of "SELECT FOR UPDATE"
     */
    public void setReadSQLForUpdate(final String sql) {
        readSQLForUpdate = sql;
    }

    /**
     * gets the SQL statement of SELECT FOR UPDATE for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * SELECT column1,column2, .... FROM tablename WHERE KEY1=? AND KEY2=? ... FOR UPDATE
     *</pre>
     *
     * @return the SQL statement of SELECT FOR UPDATE
     */
    public String getReadSQLForUpdate() {
        return readSQLForUpdate;
    }

    /**
     * defines the SQL statement of INSERT for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * INSERT INTO tablename ( column1, column2, .... ) VALUES (?,?)
     *</pre>
     *
     * @param sql the SQL statement of INSERT
     */
    public void setInsertSQL(final String sql) {
        insertSQL = sql;
    }

    /**
     * gets the SQL statement of INSERT for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * INSERT INTO tablename ( column1, column2, .... ) VALUES (?,?)
     *</pre>
     *
     * @return the SQL statement of INSERT
     */
    public String getInsertSQL() {
        return insertSQL;
    }

    /** defines the SQL statement of UPDATE for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * UPDATE tablename SET column1=?, column2=?, .... WHERE KEY1=? AND KEY2=? ...
     *</pre>
     *
     * @param sql the SQL statement of UPDATE
     */
    public void setUpdateSQL(final String sql) {
        updateSQL = sql;
    }

    /**
     * gets the SQL statement of UPDATE for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * UPDATE tablename SET column1=?, column2=?, .... WHERE KEY1=? AND KEY2=? ...
     *</pre>
     *
     * @return the SQL statement of UPDATE
     */
    public String getUpdateSQL() {
        return updateSQL;
    }

    /**
     * gets the SQL statement of DELETE for this record. The SQL statement is
     * defined as follows:
     *
     * <pre>
     * DELETE FROM tableneme WHERE KEY1=? AND KEY2=? ...
     *</pre>
     *
     * @return the SQL statement of DELETE
     */
    public String getDeleteSQL() {
        return deleteSQL;
    }

    /**
     * defines the SQL statement of DELETE for this record. The SQL
     * statement is defined as follows:
     *
     * <pre>
     * DELETE FROM tablename WHERE KEY1=? AND KEY2=? ...
     *</pre>
     *
     * @param sql the SQL statement of DELETE
     */
    public void setDeleteSQL(final String sql) {
        deleteSQL = sql;
    }

    public void setStatementClass(final Class<? extends Statement> cls) {
        statementClass = cls;
    }

    public Class<? extends Statement> getStatementClass() {
        return statementClass;
    }

    public void setStatementProperties(final Properties p) {
        statementProp = p;
    }

    public Properties getStatementProperties() {
        return statementProp;
    }

    protected void setInvalidationTime0() {
        // Compared by identity; a null type, before validate or getPersistentType, records
        // nothing.
        if (persistent == PersistentType.PERSISTENT ||
            persistent == PersistentType.NON_PERSISTENT) {
            synchronized (lastInvalidationTimeLock) {
                lastInvalidationTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * gets the last time when objects of this record were invalidated.
     *
     * @return the last invalidation time
     */
    public long lastInvalidationTime() {
        // -1 means no invalidation has been recorded.
        synchronized (lastInvalidationTimeLock) {
            return lastInvalidationTime;
        }
    }

    @Override
    public String toString() {
        return "RecordMetaInfo:" + recordType;
    }

    /**
     * Counts emitted columns, not keys. With columns ID (key), NAME and a relation set ITEMS on
     * table T, this gives "SELECT ID,NAME FROM T WHERE ID=? ".
     */
    private String generateReadSQL() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        int columnCount = 0;
        for (int i = 0; i < getColumnSize(); ++i) {
            int ctype = getColumnType(i);
            if (ctype != RecordMetaInfo.RELATIONSET) {
                if (columnCount > 0)
                    sb.append(',');
                String cname = getColumnName(i);
                sb.append(cname);
                ++columnCount;
            }
        }
        sb.append(" FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        int[] keyIndex = keyIndex();
        for (int i = 0; i < keyIndex.length; ++i) {
            sb.append(getColumnName(keyIndex[i]));
            sb.append("=? ");
            if (i != keyIndex.length - 1)
                sb.append("AND ");
        }
        return sb.toString();
    }

    private String generateReadSQLForUpdate() {
        // Appended after the trailing space: "... WHERE ID=?  FOR UPDATE".
        StringBuffer sb = new StringBuffer(generateReadSQL());
        sb.append(" FOR UPDATE");
        return sb.toString();
    }


    /**
     * One placeholder per non-relation column. For ID and NAME: "INSERT INTO T (ID,NAME) VALUES
     * (?,?)".
     */
    private String generateInsertSQL() {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append(getTableName());
        sb.append(" (");
        int size = getColumnSize();
        int nparam = 0;
        for (int i = 0; i < size; ++i) {
            int ctype = getColumnType(i);
            if (ctype != RecordMetaInfo.RELATIONSET) {
                String cname = getColumnName(i);
                if(nparam > 0)
                    sb.append(",");
                sb.append(cname);
                ++nparam;
            }
        }
        sb.append(") VALUES (");
        for (int i = 0; i < nparam; ++i) {
            if(i > 0)
                sb.append(',');
            sb.append("?");
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Every non-relation column is set, keys included, then the keys are repeated. For ID (key)
     * and NAME: "UPDATE T SET ID=?,NAME=? WHERE ID=? " binds 3 parameters.
     */
    private String generateUpdateSQL() {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        int nparam = 0;
        for (int i = 0; i < getColumnSize(); ++i) {
            int ctype = getColumnType(i);
            if (ctype != RecordMetaInfo.RELATIONSET) {
                String cname = getColumnName(i);
                if(nparam > 0)
                    sb.append(",");
                sb.append(cname);
                sb.append("=?");
                ++nparam;
            }
        }
        sb.append(" WHERE ");
        int[] keyIndex = keyIndex();
        for (int i = 0; i < keyIndex.length; ++i) {
            String cname = getColumnName(keyIndex[i]);
            sb.append(cname);
            sb.append("=? ");
            if (i != keyIndex.length - 1)
                sb.append("AND ");
        }
        return sb.toString();
    }

    /**
     * For key ID: "DELETE FROM T WHERE ID=? ".
     */
    private String generateDeleteSQL() {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        int[] keyIndex = keyIndex();
        for (int i = 0; i < keyIndex.length; ++i) {
            String cname = getColumnName(keyIndex[i]);
            sb.append(cname);
            sb.append("=? ");
            if (i != keyIndex.length - 1)
                sb.append("AND ");
        }
        return sb.toString();
    }

    /**
     * An unknown name throws IllegalArgumentException naming the record type.
     */
    private final Col getCol(final String name) {
        if (list != null) {
            throw new IllegalStateException("not defined");
        }

        Col c = index.get(name);
        if (c == null) {
            throw new IllegalArgumentException("No such record attribute in record \""
                    + recordType + "\": " + name);
        }
        return c;
    }

    private final Col getCol(final int i) {
        if (list != null) {
            throw new IllegalStateException("not defined");
        }

        return getCol0(i);
    }

    /**
     * Checks the range but not the defined state.
     */
    private final Col getCol0(final int i) throws IllegalArgumentException {
        if (i < 0 || i >= columns.length) {
            throw new IllegalArgumentException("Invalid column index for record \"" + recordType + "\": " + i);
        }
        return columns[i];
    }
}
