package com.ibm.agent.soliddb.jdbc.datasource;

import com.ibm.traja.jdbc.DriverCatalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

/**
 * class CETADataSource.
 */
public class CETADataSource extends CETAAbstractDataSource implements DataSource, Referenceable
{
    /**
     * Constructor.
     */
    public CETADataSource()
    {
        super();
    }
    
    /**
     * getConnection.
     *
     * @return Connection
     * @throws SQLException SQLException
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        // Opens a new physical connection on every call, with no pooling. The driver is loaded
        // before DriverManager resolves the URL. All properties, description and config included,
        // are passed to the driver.
        String url = CETAAbstractDataSource.toURL(properties);
        
        DriverCatalog.loadDriver(url);
        
        return DriverManager.getConnection(url, properties);
    }

    /**
     * getConnection.
     *
     * @param p_username String
     * @param p_password String
     * 
     * @return Connection
     * @throws SQLException SQLException
     */
    @Override
    public Connection getConnection(String p_username, String p_password) throws SQLException
    {
        Properties clonedProperties;
        
        // Null arguments throw NullPointerException. When both match the stored values, the
        // datasource's own properties are used unchanged. Otherwise a clone with the given
        // credentials is used and this datasource is not modified.
        if (p_username.equals(properties.getProperty(CETAAbstractDataSource.USER))
                && p_password.equals(properties.getProperty(CETAAbstractDataSource.PASSWORD)))
        {
            clonedProperties = properties;
        }
        else
        {
            clonedProperties = (Properties) properties.clone();
            clonedProperties.setProperty(CETAAbstractDataSource.USER, p_username);
            clonedProperties.setProperty(CETAAbstractDataSource.PASSWORD, p_password);
        }

        String url = CETAAbstractDataSource.toURL(clonedProperties);
                
        DriverCatalog.loadDriver(url);
        
        return DriverManager.getConnection(url, clonedProperties);
    }
    
    /**
     * getReference.
     * 
     * @return Reference
     * @throws NamingException NamingException
     */
    @Override
    public Reference getReference() throws NamingException
    {        
        // Uses the same factory as CETAConnectionPoolDataSource. The class name tells the factory
        // which type to rebuild.
        Reference ref = new Reference(CETADataSource.class.getName(), CETADataSourceFactory.class.getName(), null);
        
        getAddress(ref);

        return ref;
    }

    /**
     * unwrap.
     * 
     * @param p_iface Class
     * @return this, when it is an instance of p_iface
     * @throws SQLException SQLException when it is not
     */
    @Override
    public <T> T unwrap(Class<T> p_iface) throws SQLException
    {
        if (p_iface.isInstance(this))
        {
            return p_iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + p_iface.getName());
    }

    /**
     * isWrapperFor.
     * 
     * @param p_iface Class
     * @return boolean
     * @throws SQLException SQLException
     */
    @Override
    public boolean isWrapperFor(Class<?> p_iface) throws SQLException
    {
        return p_iface.isInstance(this);
    }
}
