package com.ibm.agent.manager;

import com.ibm.agent.impl.PersistentTypeImpl;

import java.util.Properties;

/**
 * Caching settings come from the record's persistent type at construction.
 */
public abstract class RecordSetMetaInfo {

    final static int DEFAULT_MAX_CACHE = 100000;
    final static int DEFAULT_EVICT_SIZE = 50;

    protected RecordMetaInfo metaInfo;
    protected RecordMetaInfo parentMetaInfo = null;
    protected Class<? extends QueryStatement> statementClass = null;
    protected Properties prop;
    protected String statement = null;
    protected QueryProvider queryProvider;
    protected boolean oneRecord = false;
    protected boolean cache = true;
    protected int maxCacheSize = DEFAULT_MAX_CACHE;
    /**
     * Defaults to 1% of the maximum: 100000 / 100 = 1000.
     */
    protected int evictSize = DEFAULT_MAX_CACHE / 100;

    public RecordSetMetaInfo(final RecordMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
        // Type objects must be PersistentTypeImpl. Calling getPersistentType fixes the record's
        // type now, so set persistence before creating the set. In-transaction and in-memory types
        // disable caching.
        if (((PersistentTypeImpl) metaInfo.getPersistentType()).isInTransaction()
                || ((PersistentTypeImpl) metaInfo.getPersistentType()).isInMemory())
            this.cache = false;
        if (((PersistentTypeImpl) metaInfo.getPersistentType()).isNoDB()) {
            // A maximum of 0 marks no cache and blocks later setMaxCacheSize calls.
            this.maxCacheSize = 0;
            this.evictSize = 0;
        }
    }

    public RecordMetaInfo getRecordMetaInfo() {
        return metaInfo;
    }

    public void setParentRecordMetaInfo(final RecordMetaInfo parent) {
        parentMetaInfo = parent;
    }

    public RecordMetaInfo getParentRecordMetaInfo() {
        return parentMetaInfo;
    }

    public boolean getCache() {
        return this.cache;
    }

    /**
     * set max cache size of RecordSet.
     * default is 100,000
     *
     * @param s max cache size
     * @see #getMaxCacheSize()
     * @see #setEvictSize(int)
     */
    public void setMaxCacheSize(final int s) {
        // Once the maximum is 0 (NO_DB or an earlier call with 0), the size stays fixed.
        if (maxCacheSize == 0)// no cache
            return;
        maxCacheSize = s;
        // Resets eviction to 1%: 5000 gives 50, anything below 100 gives 0. Call setEvictSize
        // afterwards to override.
        evictSize = s / 100;
    }

    /**
     * get max cache size of RecordSet.
     * default is 100,000
     *
     * @return return max cache size
     * @see #setMaxCacheSize(int)
     * @see #setEvictSize(int)
     */
    public int getMaxCacheSize() {
        return this.maxCacheSize;
    }

    /**
     * set evicted Size of RecordSet in eviction.
     * default is 1000(maxCacheSize/100)
     *
     * @param size evict object size
     * @see #getEvictSize()
     * @see #setMaxCacheSize(int)
     */
    public void setEvictSize(final int size) {
        // Not checked against the maximum; this applies even when caching is off.
        this.evictSize = size;
    }

    /**
     * get evicted Size of RecordSet in eviction.
     * default is 1000(maxCacheSize/100)
     *
     * @return return evict object size
     * @see #setEvictSize(int)
     */
    public int getEvictSize() {
        return this.evictSize;
    }

    public boolean isOneRecord() {
        return oneRecord;
    }

    public void setOneRecord() {
        this.oneRecord = true;
    }

    @Override
    public String toString() {
        return metaInfo + " parent:" + parentMetaInfo;
    }

    /**
     * Sets a SQL statement template that specifies how to retrieve the records.
     * The statement should be in the SQL "SELECT" statement.
     * For example,
     *
     * <pre>
     * SELECT QTY,AMOUNT,NAME FROM Product WHERE CODE=? ORDER BY QTY
     * </pre>
     *
     * @param statement
     * @see #getStatement()
     */
    public void setStatement(final String statement) {
        this.statement = statement;
    }

    /**
     * Gets a statement template to get the records.
     *
     * @return a SQL statement.
     * @see #setStatement(String)
     */
    public String getStatement() {
        return this.statement;
    }

    /**
     * Sets a statement class to execute the SQL statement.
     *
     * @param cls a class to implement <CODE>QueryStatement</CODE>
     * @see #getStatementClass()
     * @see #setStatement(String)
     */
    public void setStatementClass(final Class<? extends QueryStatement> cls) {
        this.statementClass = cls;
    }

    /**
     * Gets a statement class to execute the SQL statement.
     *
     * @return a class to implement <CODE>QueryStatement</CODE>
     * @see #setStatementClass(Class)
     * @see #setStatement(String)
     */
    public Class<? extends QueryStatement> getStatementClass() {
        return this.statementClass;
    }

    /**
     * Sets a statement property to execute the SQL statement.
     *
     * @param p a set of properties
     * @see #getStatementProperties()
     * @see #setStatement(String)
     */
    public void setStatementProperties(final Properties p) {
        this.prop = p;
    }

    /**
     * Gets a statement property to execute the SQL statement.
     *
     * @return a set of properties
     * @see #setStatementClass(Class)
     * @see #setStatement(String)
     */
    public Properties getStatementProperties() {
        return this.prop;
    }

    /**
     * Gets a QueryProvider instance to execute the SQL statement.
     *
     * @return the QueryProvider instance
     * @see #setStatement(String)
     */
    public QueryProvider getQueryProvider() {
        return queryProvider;
    }

    /**
     * Set by QueryProvider's constructor.
     */
    void setQueryProvider(final QueryProvider qp) {
        queryProvider = qp;
    }

}
