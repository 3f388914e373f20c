package com.ibm.agent.soliddb.jdbc.datasource;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.jdbc.impl.CETADSPooledConnection;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * 
 * class CETAConnectionPoolManager.
 * 
 */
public class CETAConnectionPoolManager implements ConnectionEventListener
{
	/** COMPONENT. */
	private static final String COMPONENT = CETAConnectionPoolManager.class.getName();

	/** initialPoolSize. */
	private int initialPoolSize = 0;
	
	/** minPoolSize. */
	private int minPoolSize = 0;
	
	/** maxPoolSize. */
	private int maxPoolSize = 0;

	/** ConnectionPool. */
	class ConnectionPool
	{
		/** freeList. */
		LinkedList<CETADSPooledConnection> freeList = new LinkedList<CETADSPooledConnection>();
		
		/** allSet. */
		HashSet<CETADSPooledConnection> allSet = new HashSet<CETADSPooledConnection>();
	}
	
	/** connectionPoolMap. */
	private final HashMap<Properties, ConnectionPool> connectionPoolMap = new HashMap<Properties, ConnectionPool>();

	/**
	 * Returns a copy of the given properties without the password, for logging.
	 * 
	 * @param p_info Properties
	 * 
	 * @return Properties
	 */
	private static Properties withoutPassword(Properties p_info)
	{
		if (p_info == null)
			return null;
		// The caller's object keeps its password; only the copy used for logging loses it.
		Properties copy = (Properties) p_info.clone();
		copy.remove(CETAAbstractDataSource.PASSWORD);
		return copy;
	}

	/**
	 * leasePooledConnection.
	 * 
	 * @param p_info Properties
	 * 
	 * @return CETADSPooledConnection
	 * @throws SQLException SQLException
	 */
	public CETADSPooledConnection leasePooledConnection(Properties p_info)
			throws SQLException
	{
		Log.info("CET99999X", COMPONENT, "leasePooledConnection", new Object[] { "info = " + withoutPassword(p_info) });

		CETADSPooledConnection pooledConnection = null;
		ConnectionPool connPool;
		
		// get connection pool
		synchronized(connectionPoolMap) 
		{
			// Hashtable equality compares contents, so any Properties with identical entries
			// shares one pool.
			connPool = connectionPoolMap.get(p_info);
			if (connPool == null)
			{
				connPool = new ConnectionPool();
				// The key is cloned so that later changes to the caller's object cannot alter its
				// hash while it sits in the map.
				Properties clonedInfo = (Properties) p_info.clone();
				connectionPoolMap.put(clonedInfo, connPool);	
			}
		}
		
		// synchronized on connection pool
		synchronized (connPool)
		{
			LinkedList<CETADSPooledConnection> freeList = connPool.freeList;
			// Pre-filling happens only when both user and password are present.
			if (p_info.getProperty(CETAAbstractDataSource.USER) != null && p_info.getProperty(CETAAbstractDataSource.PASSWORD) != null)
			{
				HashSet<CETADSPooledConnection> allSet = connPool.allSet;
				// This also runs again when every connection has been removed after errors,
				// because allSet is then empty.
				if (freeList.isEmpty() && allSet.isEmpty())
				{
					// first time get connection, add initial pool size
					for (int i = 0; i < initialPoolSize; i++)
					{
                        String url = CETAAbstractDataSource.toURL(p_info);
						CETADSPooledConnection pooledConnection0 = new CETADSPooledConnection(url, p_info, this);
						freeList.add(pooledConnection0);
						allSet.add(pooledConnection0);
					}
				}
				
				// Example: minPoolSize 3 with allSet size 1 creates 2 new free connections.
				if (allSet.size() < minPoolSize)
				{
					// min pool size is not satisfied, fill up to it
					int addCount = minPoolSize - allSet.size();
					for (int i = 0; i < addCount; i++)
					{
                        String url = CETAAbstractDataSource.toURL(p_info);
						CETADSPooledConnection pooledConnection0 = new CETADSPooledConnection(url, p_info, this);
						freeList.add(pooledConnection0);
						allSet.add(pooledConnection0);
					}
				}				
			}
			
			if (freeList.isEmpty())
			{
				// there is no connection in free list, so lease a new connection
				HashSet<CETADSPooledConnection> allSet = connPool.allSet;
				// A maxPoolSize of 0 means no limit. The size counts leased and free connections
				// alike.
				if (maxPoolSize == 0 || allSet.size() < maxPoolSize)
				{
					// max pool size is not reached
					String url = CETAAbstractDataSource.toURL(p_info);
					// A new connection goes into allSet but not into freeList, because it is
					// leased at once.
					pooledConnection = new CETADSPooledConnection(url, p_info, this);
					allSet.add(pooledConnection);
				}
				else
				{
					// max pool size is reached, wait other thread to return a pooled connection
					while (freeList.isEmpty() && allSet.size() >= maxPoolSize)
					{
						try
						{
							// wait releases the pool monitor so returnPooledConnection can add a
							// connection and notify. The loop rechecks because another waiter may
							// take that connection first.
							connPool.wait();
						}
						catch (InterruptedException ie)
						{
							// interrupted from other thread, keep the interrupt status and stop waiting
							Thread.currentThread().interrupt();
							throw new SQLException("Interrupted while waiting for a pooled connection");
						}
					}
					
					if (freeList.isEmpty())
					{
						// a slot was freed by a removed connection, lease a new connection
						String url = CETAAbstractDataSource.toURL(p_info);
						pooledConnection = new CETADSPooledConnection(url, p_info, this);
						allSet.add(pooledConnection);
					}
					else
					{
						// get a pooled connection
						pooledConnection = freeList.removeFirst();
					}
				}			
			}
			else
			{
				// no need to wait, get a pooled connection
				pooledConnection = freeList.removeFirst();
			}
		}

		return pooledConnection;
	}

	/**
	 * returnPooledConnection.
	 * 
	 * @param p_pooledConnection CETADSPooledConnection
	 * 
	 */
	private void returnPooledConnection(CETADSPooledConnection p_pooledConnection)
	{
		// The connection's original properties must equal the map key, or no pool is found.
		Properties info = p_pooledConnection.getOriginalProperty();
		Log.info("CET99999X", COMPONENT, "returnPooledConnection", new Object[] { "info = " + withoutPassword(info) });

		ConnectionPool connPool;
		synchronized(connectionPoolMap)
		{
			connPool = connectionPoolMap.get(info);
		}
		
		// synchronized on connection pool
		synchronized (connPool)
		{
			// Connections are appended at the tail and leased from the head, so free connections
			// are reused in FIFO order.
			connPool.freeList.addLast(p_pooledConnection);
			connPool.notifyAll();
		}
	}

	/**
	 * removePooledConnection.
	 * 
	 * @param p_pooledConnection CETADSPooledConnection
	 * 
	 */
	public void removePooledConnection(CETADSPooledConnection p_pooledConnection)
	{
		Properties info = p_pooledConnection.getOriginalProperty();
		Log.info("CET99999X", COMPONENT, "removePooledConnection", new Object[] { "info = " + withoutPassword(info) });

		ConnectionPool connPool;
		synchronized(connectionPoolMap)
		{
			connPool = connectionPoolMap.get(info);	
		}

		// synchronized on connection pool
		synchronized (connPool)
		{
			// Removing from allSet as well frees a slot below maxPoolSize.
			connPool.freeList.remove(p_pooledConnection);
			connPool.allSet.remove(p_pooledConnection);
			connPool.notifyAll();
		}
	}

	/**
	 * connectionClosed.
	 * 
	 * @param p_event ConnectionEvent
	 * 
	 */
	@Override
	public void connectionClosed(ConnectionEvent p_event)
	{
		Log.info("CET99999X", COMPONENT, "connectionClosed", new Object[] { "" });
		
		// The event source must be a CETADSPooledConnection; any other source throws
		// ClassCastException.
		CETADSPooledConnection pooledConnection = (CETADSPooledConnection) p_event.getSource();
		
		returnPooledConnection(pooledConnection);
	}

	/**
	 * connectionErrorOccurred.
	 * 
	 * @param p_event ConnectionEvent
	 * 
	 */
	@Override
	public void connectionErrorOccurred(ConnectionEvent p_event)
	{
		Log.info("CET99999X", COMPONENT, "connectionErrorOccurred", new Object[] { "" });

		CETADSPooledConnection pooledConnection = (CETADSPooledConnection) p_event.getSource();
		
		removePooledConnection(pooledConnection);
	}

	/**
	 * setInitialPoolSize.
	 * 
	 * @param p_initialPoolSize int
	 * 
	 */
	public void setInitialPoolSize(int p_initialPoolSize)
	{
		// The sizes are shared by every pool of this manager and read at each lease, so changes
		// affect only later leases.
		initialPoolSize = p_initialPoolSize;
	}
	
	/**
	 * setMinPoolSize.
	 * 
	 * @param p_minPoolSize int
	 * 
	 */
	public void setMinPoolSize(int p_minPoolSize)
	{
		minPoolSize = p_minPoolSize;
	}
	
	/**
	 * setMaxPoolSize.
	 * 
	 * @param p_maxPoolSize int
	 * 
	 */
	public void setMaxPoolSize(int p_maxPoolSize)
	{
		maxPoolSize = p_maxPoolSize;
	}
}
