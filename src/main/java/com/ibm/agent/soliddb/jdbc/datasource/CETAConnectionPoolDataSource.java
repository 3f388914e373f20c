/*
 * Provides pooled connections by handing the data source's settings to its own
 * CETAConnectionPoolManager, which keeps one pool per distinct set of properties. Pool sizes live
 * in two places: as string entries in the inherited properties and as int fields of the manager.
 * Each size setter updates both, and setProperties re-applies them after a bulk replace so the two
 * agree. getReference stores the properties in a JNDI Reference that names CETADataSourceFactory
 * as the object factory.
 */
package com.ibm.agent.soliddb.jdbc.datasource;

import com.ibm.agent.config.Log;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * 
 * class CETAConnectionPoolDataSource.
 * 
 */
public class CETAConnectionPoolDataSource extends CETAAbstractDataSource
    implements ConnectionPoolDataSource, Referenceable
{
    /** COMPONENT. */
    private static final String COMPONENT = CETAConnectionPoolDataSource.class.getName();

    /** INITIAL_POOL_SIZE. */
    public static final String INITIAL_POOL_SIZE = "initialPoolSize";

    /** MIN_POOL_SIZE. */
    public static final String MIN_POOL_SIZE = "minPoolSize";

    /** MAX_POOL_SIZE. */
    public static final String MAX_POOL_SIZE = "maxPoolSize";

    /** manager. */
    private final CETAConnectionPoolManager manager = new CETAConnectionPoolManager();

    /**
     * Constructor.
     * 
     */
    public CETAConnectionPoolDataSource()
    {
        super();
        Log.info("CET99999X", COMPONENT, "<init>", new Object[] { "" });
    }

    /**
     * getPooledConnection.
     * 
     * @return PooledConnection
     * @throws SQLException SQLException
     */
    @Override
    public PooledConnection getPooledConnection()
        throws SQLException
    {
        Log.info("CET99999X", COMPONENT, "getPooledConnection", new Object[] { "" });
        
        // The live properties object is passed. The manager clones it only when it creates a new
        // pool, so leases go to the same pool while the settings are unchanged, and any setter
        // call afterwards leads to a different pool.
        return manager.leasePooledConnection(properties);
    }

    /**
     * getPooledConnection.
     * 
     * @param p_user String
     * @param p_password String
     * 
     * @return PooledConnection
     * @throws SQLException SQLException
     */
    @Override
    public PooledConnection getPooledConnection(String p_user, String p_password)
        throws SQLException
    {
        Log.info("CET99999X", COMPONENT, "getPooledConnection", new Object[] { "user = " + p_user });

        // Credentials may come from the data source or from the arguments, not both. If user or
        // password is already set, the call fails with SQLState "CETAI" and vendor code 99999. The
        // clone leaves this data source's own properties unchanged, and because the manager keys
        // pools by property content, each distinct user and password pair gets its own pool.
        if (getUser() == null && getPassword() == null)
        {
            Properties clonedProperties = (Properties) properties.clone();
            
            clonedProperties.setProperty(USER, p_user);
            clonedProperties.setProperty(PASSWORD, p_password);
            
            return manager.leasePooledConnection(clonedProperties);
        }
        else
        {
            String msg = "User and password can be specified with either method parameter or datasource property";
            Log.error("CET99999X", COMPONENT, "getPooledConnection", new Object[] { msg });
            throw new SQLException(msg, "CETAI", 99999);
        }
    }

    /**
     * getReference.
     * 
     * @return Reference
     * @throws NamingException NamingException
     */
    @Override
    public Reference getReference()
        throws NamingException
    {
        Log.info("CET99999X", COMPONENT, "getReference", new Object[] { "" });
        
        // The reference names this class and CETADataSourceFactory with no factory location;
        // getAddress then adds the serialized properties, including the pool sizes as strings.
        Reference ref = new Reference(CETAConnectionPoolDataSource.class.getName(),
            CETADataSourceFactory.class.getName(), null);
        
        getAddress(ref);
        
        return ref;
    }

    /**
     * setProperties.
     * 
     * @param p_properties properties
     * 
     */
    @Override
    protected void setProperties(Properties p_properties)
    {
        // The parent runs first so the getters below parse the new values, and each size setter
        // then pushes its value into the manager. Example: {"maxPoolSize": "5"} parses to 5, and
        // setMaxPoolSize(5) rewrites "5" and sets the manager's maximum to 5. A non-numeric value
        // throws NumberFormatException here.
        super.setProperties(p_properties);

        if (p_properties.containsKey(INITIAL_POOL_SIZE))
            setInitialPoolSize(getInitialPoolSize());
        
        if (p_properties.containsKey(MIN_POOL_SIZE))
            setMinPoolSize(getMinPoolSize());
        
        if (p_properties.containsKey(MAX_POOL_SIZE))
            setMaxPoolSize(getMaxPoolSize());
    }

    /**
     * setInitialPoolSize.
     * 
     * @param p_initialPoolSize int
     */
    public void setInitialPoolSize(int p_initialPoolSize)
    {
        setProperty(INITIAL_POOL_SIZE, String.valueOf(p_initialPoolSize));
        // The manager reads its size fields on every lease, so a new value affects later leases
        // only; for the maximum, 0 means the manager enforces no upper bound.
        manager.setInitialPoolSize(p_initialPoolSize);
    }

    /**
     * getInitialPoolSize.
     * 
     * @return int
     */
    public int getInitialPoolSize()
    {
        // Integer.parseInt(null) throws NumberFormatException, so this getter and the min and max
        // getters below fail until their size has been set or loaded from properties.
        return Integer.parseInt((String) getProperty(INITIAL_POOL_SIZE));
    }

    /**
     * setMinPoolSize.
     * 
     * @param p_minPoolSize int
     */
    public void setMinPoolSize(int p_minPoolSize)
    {
        setProperty(MIN_POOL_SIZE, String.valueOf(p_minPoolSize));
        manager.setMinPoolSize(p_minPoolSize);
    }

    /**
     * getMinPoolSize.
     * 
     * @return int
     */
    public int getMinPoolSize()
    {
        return Integer.parseInt((String) getProperty(MIN_POOL_SIZE));
    }

    /**
     * setMaxPoolSize.
     * 
     * @param p_maxPoolSize int
     */
    public void setMaxPoolSize(int p_maxPoolSize)
    {
        setProperty(MAX_POOL_SIZE, String.valueOf(p_maxPoolSize));
        manager.setMaxPoolSize(p_maxPoolSize);
    }

    /**
     * getMaxPoolSize.
     * 
     * @return int
     */
    public int getMaxPoolSize()
    {
        return Integer.parseInt((String) getProperty(MAX_POOL_SIZE));
    }
}
