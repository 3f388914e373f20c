package com.ibm.agent.soliddb.jdbc.datasource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * class CETADataSourceFactory: rebuilds a CETADataSource or CETAConnectionPoolDataSource from the
 * Reference its getReference wrote.
 */
public class CETADataSourceFactory implements ObjectFactory
{
    /**
     * getObjectInstance.
     * 
     * @return the data source, or null when p_obj is no reference to one
     * @throws Exception Exception
     */
    @Override
    public Object getObjectInstance(Object p_obj, Name p_name, Context p_nameCtx, Hashtable<?, ?> p_environment)
        throws Exception
    {
        if (!(p_obj instanceof Reference))
        {
            return null;
        }
        Reference ref = (Reference) p_obj;
        CETAAbstractDataSource ds;
        if (CETADataSource.class.getName().equals(ref.getClassName()))
        {
            ds = new CETADataSource();
        }
        else if (CETAConnectionPoolDataSource.class.getName().equals(ref.getClassName()))
        {
            ds = new CETAConnectionPoolDataSource();
        }
        else
        {
            return null;
        }
        ds.setReference(ref);
        return ds;
    }
}
