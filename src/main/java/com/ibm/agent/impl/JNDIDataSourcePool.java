/*
 * Hands out JDBC connections by JNDI name. Each DataSource is looked up in the given
 * InitialContext once and reused afterwards. Connections come back with auto-commit off, so
 * callers must commit or roll back, and they are released through close.
 */
package com.ibm.agent.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourcePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JNDIDataSourcePool implements DataSourcePool{
    private final static String COMPONENT=JNDIDataSourcePool.class.getName();
    private final InitialContext context;
    /**
     * Looked-up DataSources keyed by JNDI name. Its only reader and writer is the synchronized
     * getConnection.
     */
    private final Map<String,DataSource> dataSources=new HashMap<String,DataSource>();



    public JNDIDataSourcePool(InitialContext ctx) {
        context=ctx;
    }

    public synchronized Connection getConnection(int pid,String jndiName) throws NamingException, SQLException {
        if(Log.debugEnabled()){
            Log.debug(pid,"CET00043D",COMPONENT,"getConnection",new Object[]{jndiName});
        }
        
        DataSource ds=dataSources.get(jndiName);
        if(ds==null){
            // A failed lookup throws NamingException before put, so nothing is cached and the next
            // call retries the lookup.
            ds=(DataSource)context.lookup(jndiName);
            dataSources.put(jndiName,ds);
        }
        Connection conn=ds.getConnection();
        conn.setAutoCommit(false);
        return conn;
    }
    
    public void close(Connection con) throws SQLException{
        con.close();
    }

    /**
     * Connection details are held by the looked-up DataSource. This getter and the three below it
     * always throw UnsupportedOperationException.
     */
    public String getPassword(String jndiName) {
        throw new UnsupportedOperationException();
    }
    public String getUser(String jndiName) {
        throw new UnsupportedOperationException();
    }
    public String getUrl(String jndiName) {
        throw new UnsupportedOperationException();
    }
    public String getDriver(String jndiName){
        throw new UnsupportedOperationException();
    }
}
