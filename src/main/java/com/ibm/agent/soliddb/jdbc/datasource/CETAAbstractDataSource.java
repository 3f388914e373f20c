/*
 * Holds a JDBC data source's connection settings in one shared Properties object, with typed
 * getters and setters that read and write string entries under fixed keys. Subclasses pass that
 * object to a driver or a pool and build a URL from it with toURL. They also store it in a JNDI
 * Reference: getAddress serializes it into a binary address, and setReference, through setAddress,
 * reads it back and replaces the current entries. Log writer and login timeout are kept in fields
 * only and never enter the properties or the reference.
 */
package com.ibm.agent.soliddb.jdbc.datasource;

import com.ibm.agent.config.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.BinaryRefAddr;
import javax.naming.Reference;

/**
 * class CETAAbstractDataSource.
 */
public abstract class CETAAbstractDataSource
{
    /** COMPONENT. */
    private static final String COMPONENT = CETAAbstractDataSource.class.getName();

    /** DESCRIPTION. */
    public static final String DESCRIPTION = "description";

    /** USER. */
    public static final String USER = "user";

    /** PASSWORD. */
    public static final String PASSWORD = "password";

    /** CONFIG. */
    public static final String CONFIG = "config";

    /** REGION. */
    public static final String REGION = "region";

    /** SERVER. */
    public static final String SERVER = "server";

    /** ROLE. */
    public static final String ROLE = "role";

    /** CATALOG. */
    public static final String CATALOG = "catalog";

    /** DATASOURCE. */
    public static final String DATASOURCE = "datasource";

    /** PROPERTIES. */
    private static final String PROPERTIES = "properties";

    /** properties. */
    protected final Properties properties = new Properties();

    /** logWriter. */
    private PrintWriter logWriter = null;

    /** loginTimeout. */
    private int loginTimeout = 0;

    /**
     * Constructor.
     * 
     */
    public CETAAbstractDataSource()
    {
        super();
    }

    /**
     * setProperties.
     * 
     * @param p_properties properties
     * 
     */
    protected void setProperties(Properties p_properties)
    {
        // Clearing first makes this a full replacement: keys missing from p_properties are dropped
        // instead of surviving from earlier setter calls.
        properties.clear();
        properties.putAll(p_properties);
    }

    /**
     * toURL.
     * 
     * @param p_properties properties
     * 
     * @return String
     */
    public static String toURL(Properties p_properties)
    {
        String url;
        String catalog = p_properties.getProperty(CATALOG);
        String role = p_properties.getProperty(ROLE);
        String datasource = p_properties.getProperty(DATASOURCE);

        if (catalog != null)
        {
            url = "jdbc:ceta://" + catalog + "/" + role;
        }
        else
        {
            url = "jdbc:ceta:" + datasource;
        }

        return url;
    }

    /**
     * getAddress.
     * 
     * @param r_ref Reference
     */
    protected void getAddress(Reference r_ref)
    {
        try
        {
            // The whole Properties object, user and password included, is written with Java
            // serialization and stored under the "properties" address type; setAddress reads
            // exactly this layout back. If an IOException occurs, only the stack trace is printed
            // and the reference is left without that address.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(properties);
            oos.close();
            BinaryRefAddr bra = new BinaryRefAddr(PROPERTIES, baos.toByteArray());
            r_ref.add(bra);
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
    }

    /**
     * setAddress.
     * 
     * @param r_ref Reference
     */
    protected void setAddress(Reference r_ref)
    {
        try
        {
            // Reverses getAddress: the "properties" address must be a BinaryRefAddr holding the
            // serialized bytes, or the cast fails.
            byte[] ba = (byte[]) ((BinaryRefAddr) r_ref.get(PROPERTIES)).getContent();
            ByteArrayInputStream bais = new ByteArrayInputStream(ba);
            ObjectInputStream ois = new ObjectInputStream(bais)
            {
                // Resolution is limited to Properties, Hashtable and String, the classes a
                // serialized Properties of string entries contains. Any other class name in the
                // stream raises InvalidClassException before super.resolveClass is asked to load
                // it.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass p_desc)
                    throws IOException, ClassNotFoundException
                {
                    String name = p_desc.getName();
                    if (!Properties.class.getName().equals(name)
                        && !Hashtable.class.getName().equals(name)
                        && !String.class.getName().equals(name))
                    {
                        throw new InvalidClassException(name, "Unexpected class in properties reference");
                    }
                    return super.resolveClass(p_desc);
                }
            };
            Properties p_properties = (Properties) ois.readObject();
            // Going through setProperties lets a subclass override, such as the pool data
            // source's, apply its extra settings to the restored values.
            setProperties(p_properties);
        }
        catch (ClassNotFoundException ce)
        {
            ce.printStackTrace();
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
    }

    /**
     * setReference.
     * 
     * @param r_ref Reference
     */
    void setReference(Reference r_ref)
    {
        // Logs the call, then replaces the current settings with those serialized in r_ref.
        Log.info("CET99999X", COMPONENT, "setReference", new Object[] { "" });

        setAddress(r_ref);
    }

    /**
     * getLogWriter.
     * 
     * @return PrintWriter
     * @throws SQLException SQLException
     */
    public PrintWriter getLogWriter()
        throws SQLException
    {
        return logWriter;
    }

    /**
     * setLogWriter.
     * 
     * @param r_out PrintWriter
     * @throws SQLException SQLException
     */
    public void setLogWriter(PrintWriter r_out)
        throws SQLException
    {
        logWriter = r_out;
    }

    /**
     * getLoginTimeout.
     * 
     * @return int
     * @throws SQLException SQLException
     */
    public int getLoginTimeout()
        throws SQLException
    {
        return loginTimeout;
    }

    /**
     * setLoginTimeout.
     * 
     * @param p_seconds int
     * @throws SQLException SQLException
     */
    public void setLoginTimeout(int p_seconds)
        throws SQLException
    {
        // The timeout is only stored in this field; it is not written into the properties, so
        // neither the driver nor getAddress receives it.
        loginTimeout = p_seconds;
    }

    /**
     * setProperty.
     * 
     * @param p_name String
     * @param p_value String
     */
    protected void setProperty(String p_name, String p_value)
    {
        // Properties rejects null names and values, so passing null to any setter below throws
        // NullPointerException instead of removing the entry.
        properties.setProperty(p_name, p_value);
    }

    /**
     * getProperty.
     * 
     * @param p_name String
     * 
     * @return Object
     */
    protected Object getProperty(String p_name)
    {
        // Properties.getProperty yields null both for a missing key and for a non-string value, so
        // the String casts in the typed getters cannot fail.
        return properties.getProperty(p_name);
    }

    /**
     * setDescription.
     * 
     * @param p_description String
     */
    public void setDescription(String p_description)
    {
        setProperty(DESCRIPTION, p_description);
    }

    /**
     * getDescription.
     * 
     * @return String
     */
    public String getDescription()
    {
        return (String) getProperty(DESCRIPTION);
    }

    /**
     * setUser.
     * 
     * @param p_user String
     */
    public void setUser(String p_user)
    {
        setProperty(USER, p_user);
    }

    /**
     * getUser.
     * 
     * @return String
     */
    public String getUser()
    {
        return (String) getProperty(USER);
    }

    /**
     * setPassword.
     * 
     * @param p_password String
     */
    public void setPassword(String p_password)
    {
        // The password sits in the same map as the other settings, so getAddress serializes it
        // into the reference as well.
        setProperty(PASSWORD, p_password);
    }

    /**
     * getPassword.
     * 
     * @return String
     */
    protected String getPassword()
    {
        // Protected, unlike the other getters, so only subclasses and the package can read the
        // password back.
        return (String) getProperty(PASSWORD);
    }

    /**
     * setConfig.
     * 
     * @param p_config String
     */
    public void setConfig(String p_config)
    {
        setProperty(CONFIG, p_config);
    }

    /**
     * getConfig.
     * 
     * @return String
     */
    public String getConfig()
    {
        return (String) getProperty(CONFIG);
    }

    /**
     * setRegion.
     * 
     * @param p_region String
     */
    public void setRegion(String p_region)
    {
        setProperty(REGION, p_region);
    }

    /**
     * getRegion.
     * 
     * @return String
     */
    public String getRegion()
    {
        return (String) getProperty(REGION);
    }

    /**
     * setServer.
     * 
     * @param p_server String
     */
    public void setServer(String p_server)
    {
        setProperty(SERVER, p_server);
    }

    /**
     * getServer.
     * 
     * @return String
     */
    public String getServer()
    {
        return (String) getProperty(SERVER);
    }

    /**
     * setRole.
     * 
     * @param p_role String
     */
    public void setRole(String p_role)
    {
        // The role is used in the URL only when a catalog is also set.
        setProperty(ROLE, p_role);
    }

    /**
     * getRole.
     * 
     * @return String
     */
    public String getRole()
    {
        return (String) getProperty(ROLE);
    }

    /**
     * setCatalog.
     * 
     * @param p_catalog String
     */
    public void setCatalog(String p_catalog)
    {
        // Setting a catalog switches toURL to the catalog/role form even if a datasource name is
        // also set.
        setProperty(CATALOG, p_catalog);
    }

    /**
     * getCatalog.
     * 
     * @return String
     */
    public String getCatalog()
    {
        return (String) getProperty(CATALOG);
    }

    /**
     * setDatasource.
     * 
     * @param p_datasource String
     */
    public void setDatasource(String p_datasource)
    {
        setProperty(DATASOURCE, p_datasource);
    }

    /**
     * getDatasource.
     * 
     * @return String
     */
    public String getDatasource()
    {
        return (String) getProperty(DATASOURCE);
    }

    /**
     * getParentLogger.
     * 
     * @return Logger
     * @throws SQLFeatureNotSupportedException always, no java.util.logging logger is used
     */
    public java.util.logging.Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
