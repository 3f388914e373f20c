/*
 * Brings up the agent runtime for one ObjectGrid partition and tracks each partition's boot until
 * all have finished. A boot object is found or created per transaction callback in a shared static
 * map. initialize creates the data source pool if none exists, builds the record cache and agent
 * manager, applies the agent XML configuration between the callback's pre- and post-configuration
 * hooks, and starts the manager. startServices runs the configured Startup classes, then a
 * ServiceStarter thread waits for the grid, starts services with retries, publishes server info
 * and opens services before reporting to clearAgentServerBoot. Serialization carries only a
 * ServerInfo, so a copy rebuilt by readExternal marks itself replicated and registers that info.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.config.RecordCacheFactory;
import com.ibm.agent.config.ResourceConfig;
import com.ibm.agent.config.XMLConfig;
import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.DriverManagerDataSourcePool;
import com.ibm.agent.impl.PartitionMonitor;
import com.ibm.agent.impl.RecordCache;
import com.ibm.agent.impl.Version;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.QueueManager;
import com.ibm.agent.manager.Startup;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.agent.objectgrid.impl.AgentServerImpl;
import com.ibm.agent.soliddb.SolidDBDataSourcePool;
import com.ibm.agent.soliddb.SolidDBTransactionCallback;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.UndefinedMapException;
import com.ibm.websphere.objectgrid.plugins.TransactionCallback;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingException;

/**
 * AgentServerBoot boots the agent server of an ObjectGrid partition: it creates the data source pool,
 * configures and starts the agent manager, and starts the configured services.
 */
public class AgentServerBoot implements Externalizable {
	private static final String COMPONENT = AgentServerBoot.class.getName();
	public final static String AGENTSERVER = "agentserver";
	public final static String SERVERINFO_REGISTER_WAIT = "ServerInfoRegisterWait";
	/**
	 * Milliseconds that ServerInfoRegister sleeps before retrying a failed store. It is read once
	 * from the system property at class load, so a non-numeric value fails class initialization
	 * with NumberFormatException.
	 */
	public final static long _SERVERINFO_REGISTER_WAIT = Long.parseLong(System.getProperty(SERVERINFO_REGISTER_WAIT, "10000"));
	public final static String OG_READY_WAIT = "OGReadyWait";
	/**
	 * Milliseconds, counted from the start of ServiceStarter.run, that failed touches of the grid
	 * are retried before giving up; with the default 60000 and a 1000 ms pause after each failure
	 * that allows roughly 60 attempts.
	 */
	public final static long _OG_READY_WAIT = Long.parseLong(System.getProperty(OG_READY_WAIT, "60000"));
	
	/**
	 * Boot objects still in progress, keyed by the grid's transaction callback. Every access is
	 * synchronized on this map, and an entry lives from getAgentServerBoot(ObjectGrid) until
	 * clearAgentServerBoot.
	 */
	final static HashMap<TransactionCallback, AgentServerBoot> boot = new HashMap<TransactionCallback, AgentServerBoot>();
	
	static class PartitionMonitorImpl implements PartitionMonitor {
		ObjectGrid og;
		
		PartitionMonitorImpl(ObjectGrid og) {
			this.og = og;
		}
		
		@Override
		public boolean isActive(Transaction tx) {
			// og is kept but never read, so every transaction is reported as active.
			return true;
		}
	}
	
	/**
	 * Returns the boot registered for the grid's callback, creating and registering one on the
	 * first call. The grid's callback must be an IonianServerTransactionCallback, or the cast
	 * throws ClassCastException. Creation happens under the lock, so concurrent callers for one
	 * callback share a single instance.
	 */
	static public AgentServerBoot getAgentServerBoot(ObjectGrid og) {
		
		synchronized (boot) {
			IonianServerTransactionCallback callback = (IonianServerTransactionCallback) og.getTransactionCallback();
			AgentServerBoot b = boot.get(callback);
			if (b == null) {
				b = new AgentServerBoot(og);
				callback.setAgentServerBoot(b);
				boot.put(callback, b);
			}
			if (Log.debugEnabled()) {
				Log.debug(b.getPartitionID(), "CET00099D", COMPONENT, "getAgentServerBoot", new Object[] { b, og, callback });
			}
			return b;
		}
	}

	// startedPartition, failedPartitions is used for logging purpose only
	final static HashSet<Integer> startedPartitions = new HashSet<Integer>();
	/**
	 * Failed partition IDs mapped to the Throwable that ended their boot, which may be null. The
	 * map is cleared after the summary is logged.
	 */
	final static HashMap<Integer, Throwable> failedPartitions = new HashMap<Integer, Throwable>();
	/**
	 * Removes b from the in-progress map and records its outcome. A second call for the same
	 * callback returns at once, so each boot is counted once. When the map becomes empty, one
	 * summary is logged: an info line with started and failed IDs if any partition started,
	 * otherwise an error for each failed partition, then the catalog's server info list.
	 */
	static void clearAgentServerBoot(AgentServerBoot b, boolean succeed, Throwable e) {
		synchronized (boot) {

			if (boot.remove(b.objectGrid.getTransactionCallback()) == null) {
				// already removed
				return;
			}
			if (succeed) {
				startedPartitions.add(b.getPartitionID());
			}
			else {
				failedPartitions.put(b.getPartitionID(), e);
			}
			if (Log.debugEnabled()) {
				Log.debug(b.getPartitionID(), "CET00100D", COMPONENT, "clearAgentServerBoot", new Object[]{b.objectGrid, boot});
			}
			if (boot.isEmpty()) {
				if (startedPartitions.size() > 0) {
					// Joins the started IDs with commas in set iteration order, so partitions 0, 3
					// and 5 give "0,3,5". j only decides whether a separator goes before the next
					// ID.
					StringBuffer sb = new StringBuffer();
					int j = 0;
					for (Integer i : startedPartitions) {
						if (j != 0) {
							sb.append(",");
						}
						j++;
						sb.append(i);
					}
					j = 0;
					StringBuffer sb2 = new StringBuffer();
					Set<Integer> keys = failedPartitions.keySet();
					for (Integer i : keys) {
						if (j != 0) {
							sb2.append(",");
						}
						j++;
						sb2.append(i);
					}
					Log.info("CET00067I", COMPONENT, "clearAgentServerBoot", sb, sb2);
					// Both collections are reset so the next round of boots starts its summary
					// fresh.
					startedPartitions.clear();
					failedPartitions.clear();
				}
				else {
					int j = 0;
					StringBuffer sb2 = new StringBuffer();
					Set<Integer> keys = failedPartitions.keySet();
					for (Integer i : keys) {
						if (j != 0) {
							sb2.append(",");
						}
						j++;
						sb2.append(i);
					}
					Log.error("CET00011E", COMPONENT, "clearAgentServerBoot", sb2);
					for (Integer pid : keys) {
						Throwable exp = failedPartitions.get(pid);
						Log.error(pid, "CET00010E", COMPONENT, "clearAgentServerBoot", new Object[] {pid, exp});
						if (exp != null) {
							exp.printStackTrace();
						}
					}
					failedPartitions.clear();
				}
				// The list is fetched through the last cleared boot's catalog server. A null
				// result means the lookup failed and getAllServerInfo has already logged a
				// warning.
				List<ServerInfo> list = b.getAllServerInfo();
				if (list != null) {
					StringBuffer sb = new StringBuffer();
					for(ServerInfo si : list) {
						sb.append(si.toString());
					}
					Log.info("CET00068I", COMPONENT, "clearAgentServerBoot", new Object[] { sb.toString() });
				}
			}
		}
	}
	
	/**
	 * Finds the boot through the BootLoader attached to the agentserver backing map rather than
	 * through the static map; the loader must be a BootLoader or the cast fails. After logging, it
	 * returns null when the loader has no boot or a grid call throws.
	 */
	static public AgentServerBoot getAgentServerBoot(Session session) {
		
        AgentServerBoot boot = null;
		try {
			ObjectGrid og = session.getObjectGrid();
	        BackingMap bmap = og.getMap(AGENTSERVER);
	        BootLoader loader = (BootLoader)bmap.getLoader();
	        boot = loader.getAgentServerBoot();
	        if (boot == null) {
				Log.error("CET00012E", COMPONENT, "getAgentServerBoot");
				return null;
	        }
	        else if (boot.isReplicated()) {
	        	// replicated boot object: reload its content from the map
	        	ObjectMap bootMap = session.getMap(AGENTSERVER);
	        	// With true, the entry is invalidated in the backing map as well, so the following
	        	// get loads the replicated value again instead of returning a cached one.
	        	bootMap.invalidate(AGENTSERVER, true);
	        	boot = (AgentServerBoot)bootMap.get(AGENTSERVER);
				Log.info(boot.getPartitionID(), "CET00073I", COMPONENT, "getAgentServerBoot", new Object[0]);
	        }
			return boot;
		} catch (UndefinedMapException e) {
			if (boot == null) {
				Log.error("CET00014E", COMPONENT, "getAgentServerBoot", new Object[] { e.getMessage() });
			}
			else {
				Log.error(boot.getPartitionID(), "CET00014E", COMPONENT, "getAgentServerBoot", new Object[] { e.getMessage() });
			}
			e.printStackTrace();
		} catch (ObjectGridException e) {
			if (boot == null) {
				Log.error("CET00015E", COMPONENT, "getAgentServerBoot", new Object[] { e.getMessage() });
			}
			else {
				Log.error(boot.getPartitionID(), "CET00015E", COMPONENT, "getAgentServerBoot", new Object[] { e.getMessage() });
			}
			e.printStackTrace();
		}
		return null;
	}
	
	ObjectGrid objectGrid;
	
	/**
	 * Set only by the grid constructor; it stays null in an instance built for deserialization,
	 * and writeExternal relies on that to tell the two apart.
	 */
	IonianServerTransactionCallback callback = null;
	
	AgentManager manager;
	
	QueueManager queueManager;
	
	RecordCache recordCache = null;
		
	/**
	 * Stays -1 until initialize assigns the partition.
	 */
	int partitionID = -1;
	
	String name;
	
	/**
	 * Type name given to RecordCacheFactory in initialize; setRecordCacheType has to run before
	 * initialize to have any effect.
	 */
	String recordCacheType = "ServerObjectGrid";

	HashMap<String, Properties> services = null;
	
	/**
	 * Startup class names mapped to their properties from the agent XML config. Like services, it
	 * stays null until initialize reaches the config step.
	 */
	HashMap<String, Properties> startup = null;
	
	/**
	 * Set before any work is done, so a failed initialize is not retried; later calls return the
	 * false left in successInitialization.
	 */
	boolean initialized = false;
	
	boolean successInitialization = false;
	
	boolean started = false;
	
	boolean backingMapConfigured = false;
	
	/**
	 * True only for instances filled by readExternal; touchObjectGrid clears it on the local
	 * instance.
	 */
	boolean isReplicated = false;
	
	ServerInfo replicatedServerInfo = null;
	
	/**
	 * Required by Externalizable; apart from what readExternal fills, all fields keep their
	 * defaults.
	 */
	public AgentServerBoot() {
		// for externalizable only
	}
	
    /**
     * Creates the boot object for the given ObjectGrid. Exits the process when the license has expired.
     */
    public AgentServerBoot(ObjectGrid og) {
    	isReplicated = false;
    	objectGrid = og;
    	callback = (IonianServerTransactionCallback)og.getTransactionCallback();
		// When Version reports expiry, the whole JVM exits with status -1 after logging whether
		// the license file was missing (null expire date) or expired. Otherwise the version info
		// is logged, with the expiry date appended unless its year is above 2500.
		if (Version.isExpired()) {
			Calendar expireDate = Version.getExpireDate();
			if (expireDate == null) {
				Log.info("CET00074I", COMPONENT, "<init>", new Object[] { Version.getInfo()+" this license file (ceta.lic) was not found" });
			}
			else {
				Log.info("CET00074I", COMPONENT, "<init>", new Object[] { Version.getInfo()+" this license was expired:"+expireDate.getTime() });
			}
			System.exit(-1);
		}
		else {
			Calendar expireDate = Version.getExpireDate();
			int yyyy = expireDate.get(Calendar.YEAR);
			if (yyyy > 2500) {
				Log.info("CET00074I", COMPONENT, "<init>", new Object[] { Version.getInfo() });
			}
			else {
				Log.info("CET00074I", COMPONENT, "<init>", new Object[] { Version.getInfo()+" this license will be expired on "+expireDate.getTime() });
			}
		}
    }
    
    public int getPartitionID() {
    	return partitionID;
    }
    
    public TransactionCallback getTransactionCallback() {
    	return callback;
    }
    
    public ObjectGrid getObjectGrid() {
    	return objectGrid;
    }
    
    /**
     * Reads the pool from a static accessor on AgentServerImpl rather than from a field of this
     * instance.
     */
    public DataSourcePool getDataSourcePool() {
    	return AgentServerImpl.getDataSourcePool();
    }
    
    public RecordCache getRecordCache() {
    	return recordCache;
    }
    
    public AgentManager getAgentManager() {
    	return manager;
    }
    
    public String getName() {
    	return name;
    }
    
    public void setRecordCacheType(String type) {
    	recordCacheType = type;
    }
    
    public String getRecordCacheType() {
    	return recordCacheType;
    }
     
	/**
	 * Builds this partition's runtime once. The method is synchronized and guarded by initialized,
	 * so repeated or concurrent calls get the first outcome. Any failure is logged and rethrown as
	 * a TransactionCallbackException that carries only the message.
	 */
	public synchronized boolean initialize(int pid) 
		throws TransactionCallbackException
	{
		if (initialized) {
			return successInitialization;
		}
		initialized = true;
    	partitionID = pid;
    	name = objectGrid.getName() + "["+pid+"]"; 
    	
		try {
			Log.info(pid, "CET00075I", COMPONENT, "initialize", new Object[] { name });
			Log.debug(pid, "CET00101D", COMPONENT, "initialize", new Object[] { this, objectGrid, objectGrid.getName(), objectGrid.getListOfMapNames(), objectGrid.getClass().getClassLoader()});
	    	{
	    		// only create the pool once automatically for both Solid and other jdbc
	    		if (AgentServerImpl.getDataSourcePool() == null) {
	    			// The pool is held statically, so only an initialize that finds none creates
	    			// one. A SolidDBTransactionCallback reads its data sources from its config
	    			// file; any other callback reads them from its data source definition.
	    			Log.info(pid, "CET00076I", COMPONENT, "initialize", new Object[] { callback.getDataSourceDef() });
		    		Map<String, DataSourceInfo> dataSourceInfos;
		    		if (callback instanceof SolidDBTransactionCallback) {
			    		XMLCETAConfig xmlRegionDef = XMLCETAConfig.getInstance(((SolidDBTransactionCallback)callback).getConfigFile());
			    		dataSourceInfos = xmlRegionDef.getDataSourceInfos();
				    	DataSourcePool dataSourcePool = new SolidDBDataSourcePool(dataSourceInfos);
				    	AgentServerImpl.setDataSourcePool(dataSourcePool);	    			
		    		}
		    		else {
		    			ResourceConfig resourceConfig = new ResourceConfig(callback.getDataSourceDef());
			    		dataSourceInfos = resourceConfig.getDataSourceInfos();
				    	DataSourcePool dataSourcePool = new DriverManagerDataSourcePool(dataSourceInfos);
				    	AgentServerImpl.setDataSourcePool(dataSourcePool);	    			
		    		}
	    		}
	    	}

	    	queueManager = AgentServer.getQueueManager();
	    	recordCache = RecordCacheFactory.createRecordCache(getRecordCacheType(), this);
	
	    	// create the agent manager (but dont start it)
	    	manager = new OGAgentManager(queueManager, recordCache);
	    	// Partition ID and partition monitor are set before the user hooks run, so the
	    	// pre-configuration hook already sees them on the container.
	    	manager.setPartitionID(partitionID);
	    	AgentContainer container = ((OGAgentManager)manager).getAgentContainer();
	    	PartitionMonitor pmon = new PartitionMonitorImpl(objectGrid);
	    	container.setPartitionMonitor(pmon);
	
	    	// let the user configure agentManager
	    	callback.agentManagerPreConfiguration(this);
	    	    	
	    	Log.info(getPartitionID(), "CET00077I", COMPONENT, "initialize", new Object[] { callback.getAgentDef() });
			// XMLConfig receives the partition ID and the manager. It is built between the pre-
			// and post-configuration hooks, so the post hook sees its result.
			XMLConfig config = new XMLConfig(partitionID, callback.getAgentDef(), manager);
	    	
			// let the user configure agentManager
			callback.agentManagerPostConfiguration(this);
	    		
	    	services = config.getServices();
	    	
	    	startup = config.getStartup();

	    	// start agentManager
	    	manager.start();
			Log.info(pid, "CET00079I", COMPONENT, "initialize", new Object[0]);
			// Becomes true only after manager.start has returned without throwing.
			successInitialization = true;
	    	return successInitialization;
		}
		catch (Exception e) {
			Log.error(pid, "CET00016E", COMPONENT, "initialize", new Object[] { e.getMessage() });
			e.printStackTrace();
			throw new TransactionCallbackException(e.getMessage());
		}
	}
	
	public void backingMapConfigured(BackingMap backingMap)
	throws SQLException, NamingException
	{
		// The flag is set only if the callback returns normally, so ServiceStarter keeps touching
		// the grid while this call has not happened or keeps throwing.
		callback.backingMapConfigured(backingMap);
		backingMapConfigured = true;
	}
	
	public boolean isBackingMapConfigured() {
		return backingMapConfigured;
	}

	/**
	 * Runs once per boot: started is set first, so a failure here is not retried by a later call.
	 * Startup classes run synchronously on the caller's thread, in key-set order, before the
	 * ServiceStarter thread is created. With no startup config, the method returns without
	 * creating that thread.
	 */
	public synchronized void startServices() throws Exception {
		if (started) return;
		started = true;
		// start services
		if (startup == null) {
			return;
		}
		Set<String> classnames = startup.keySet();
		for (String cls : classnames) {
			Class<?> c = Class.forName(cls);
			// asSubclass throws ClassCastException for a configured class that does not extend
			// Startup, and newInstance needs an accessible no-arg constructor.
			Class<? extends Startup> clazz = c.asSubclass(Startup.class);
			Startup s = clazz.newInstance();
			Properties props = startup.get(cls);
			Log.info(partitionID, "CET00080I", COMPONENT, "startServices", new Object[] { cls, props });
			s.startup(partitionID, props);
		}
		// start the remaining services asynchronously
		ServiceStarter starter = new ServiceStarter(this);
		starter.start();
	}
	
	/**
	 *  touch the agent server boot object in ObjectGrid so the BootLoader can be invoked
	 * @throws Exception
	 */
	void touchObjectGrid() throws Exception {
		// Writing this instance under the agentserver key is what gets the BootLoader invoked. The
		// replicated fields are cleared because this instance is the writer, not a copy from
		// readExternal.
		isReplicated = false;
		replicatedServerInfo = null;
		Session session = null;
		try {
	 	    session = objectGrid.getSession();
	     	session.begin();
	     	ObjectMap ogMap = session.getMap(AGENTSERVER);
	     	// getForUpdate picks between insert for the first write and update on later ones.
	     	Object o = ogMap.getForUpdate(AgentServerBoot.AGENTSERVER);
	     	if (o == null) {
	     		ogMap.insert(AgentServerBoot.AGENTSERVER, this);
	     	}
	     	else {
	     		ogMap.update(AgentServerBoot.AGENTSERVER, this);
	     	}
		}
		finally {
	      	// The session is committed in the finally block even when a map call threw, and that
	      	// exception still reaches the caller.
	      	if (session != null)
	      		session.commit();
		}
	}
	
	void prepareStart() 
	throws Exception 
	{
		// ServiceStarter calls this once the backing map is configured, just before
		// AgentServerImpl.start.
		callback.prepareStart(partitionID, true);
	}
	
	void readyForOpenServices() 
	throws Exception
	{
		// ServiceStarter calls this after services start and server info is published. If it
		// throws, the thread returns before openServices.
		callback.readyForOpenServices(partitionID);
	}
	
	void openServices() {
		((OGAgentManager)manager).openServices();
		// display all serverInfo
		try {
			// A failure while listing server info is only printed, so nothing thrown here leaves
			// openServices.
			List<ServerInfo> list = ServerInfoManager.getAllServerInfo(callback.getCatalogServer());
			if (list != null) {
				StringBuffer sb = new StringBuffer();
				for(ServerInfo si : list) {
					sb.append(si.toString());
				}
				Log.info("CET00068I", COMPONENT, "openServices", new Object[] { sb.toString() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void publishServerInfo() {
		ServerInfo si = null;
		try {
			// A failure building or storing the info is logged as a warning with whatever si was
			// reached, possibly null, and is swallowed.
			si = callback.getServerInfo();
			ServerInfoManager.storeServerInfo(si);
		} 
		catch (Exception e) {
			Log.warning(getPartitionID(), "CET00018W", COMPONENT, "publishServerInfo", new Object[] { si });
			e.printStackTrace();
		}
	}
	
	List<ServerInfo> getAllServerInfo() {
		try {
			// Returns null instead of throwing so that callers can simply skip logging.
			return ServerInfoManager.getAllServerInfo(callback.getCatalogServer());
		} catch (Exception e) {
			Log.warning("CET00019W", COMPONENT, "getAllServerInfo", e);
			e.printStackTrace();
		}
		return null;
	}
	
	private boolean isReplicated() {
		return isReplicated;
	}
	
	/**
	 * this thread start the service with retry support in case the initial start has failure.
	 */
	static class ServiceStarter extends Thread {
		
		final static long WAIT;
		/**
		 * Pause between service-start retries and the retry limit, read once from the STARTER_WAIT
		 * and STARTER_RETRY system properties.
		 */
		final static int MAXRETRY;
		static {
			String s = System.getProperty("STARTER_WAIT", "10000");
			WAIT = Long.parseLong(s);
			s = System.getProperty("STARTER_RETRY", "6");
			MAXRETRY = Integer.parseInt(s);
		}
		AgentServerBoot boot;
		
		ServiceStarter(AgentServerBoot boot) {
			this.boot = boot;
		}
		
		/**
		 * Phase one touches the grid until the backing map is configured, giving up once
		 * _OG_READY_WAIT has passed. Phase two prepares the start, starts AgentServerImpl, then
		 * posts a StartServiceCommand and waits for it, retrying on failure. The finally block
		 * reports every outcome to clearAgentServerBoot.
		 */
		public void run() {
			int retry = 0;
			boolean bootSucceed = false;
			Exception exp = null;
			try {
				long st = System.currentTimeMillis();
				while (true) {
			        // check whether ObjectGrid is actually available                  
					try {
						// A touch that succeeds while the flag is still false loops again straight
						// away; only a thrown touch pauses.
						do {
							// touch the boot object until the backing map has been configured
							boot.touchObjectGrid();
						} while (!boot.isBackingMapConfigured());
					}
					catch (Exception e) {
						e.printStackTrace();
						Log.info("CET00084I", COMPONENT, "run");
						Thread.sleep(1000);
						long t = System.currentTimeMillis();
						// st is set once before the loop, so the limit bounds the total time
						// across all failed touches, not each attempt.
						if ( (t - st) > _OG_READY_WAIT) {
							e.printStackTrace();
							Log.error("CET00049E", COMPONENT, "run");
							throw e;
						}
						continue;
					}
					boot.prepareStart();
					// pause before starting the services
					AgentServerImpl.start();
					sleep(1000);
					while (true) {
						try {
							if (boot.services != null && !boot.services.isEmpty()) {
								Log.info("CET00085I", COMPONENT, "run", boot.services);
								StartServiceCommand command = new StartServiceCommand(boot.manager, boot.services);
								((OGAgentManager)boot.manager).postCommand(command);
								// Blocks this thread until the manager has run the command. An
								// exception it recorded is rethrown so that the attempt goes to
								// the retry branch.
								command.waitForExecution();
								exp = command.getException();
								if (exp != null) {
									throw exp;
								}
							}
							Log.info(boot.getPartitionID(), "CET00086I", COMPONENT, "run", new Object[] { boot.getPartitionID() });
							// Set before publishing and readiness, so a partition whose
							// readyForOpenServices throws still counts as started in the summary.
							bootSucceed = true;
							// publish ServerInfo
							boot.publishServerInfo();
							// prepare for usage
							try {
								boot.readyForOpenServices();
							}
							catch (Exception e) {
								e.printStackTrace();
								exp = e;
								Log.error(boot.getPartitionID(), "CET00048E", COMPONENT, "run", new Object[] { e });
								// Ends the thread without opening services and without a retry.
								return;
							}
	
							// open services
							boot.openServices();
							return;
						} catch (Exception e) {
							Log.info(boot.getPartitionID(), "CET00087I", COMPONENT, "run", new Object[] { boot.getPartitionID() });
							retry++;
							// With the default of 6, the seventh failure raises retry to 7, which
							// exceeds MAXRETRY, so the boot is recorded as failed with that
							// exception; earlier failures sleep WAIT and try again.
							if (MAXRETRY < retry) {
								exp = e;
								return;
							}
							// An interrupt during this sleep leaves the loop through the outer
							// InterruptedException handler.
							sleep(WAIT);
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				exp = e;
			} catch (ObjectGridException e) {
				e.printStackTrace();
				exp = e;
			} catch (Exception e) {
				e.printStackTrace();
				exp = e;
			}
			finally {
				// Runs on every exit, including the early returns, so the boot always leaves the
				// in-progress map and its outcome is counted.
				clearAgentServerBoot(boot, bootSucceed, exp);
			}
		}
	}

	/**
	 * stores the ServerInfo after a delay
	 */
	static class ServerInfoRegister extends Thread {
		
		ServerInfo serverInfo = null;
		
		ServerInfoRegister(ServerInfo si) {
			serverInfo = si;
		}
		
		public void run() {
			try {
				// Makes one delayed retry of a store that failed in readExternal; a second failure
				// is only logged as a warning.
				Thread.sleep(_SERVERINFO_REGISTER_WAIT);
				ServerInfoManager.storeServerInfo(serverInfo);
				Log.info(serverInfo.getPartitionID(), "CET00088I", COMPONENT, "run", new Object[0]);
			} catch (Exception e) {
				Log.warning(serverInfo.getPartitionID(), "CET00020W", COMPONENT, "run", new Object[0]);
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Flagged before reading, so getAgentServerBoot(Session) reloads such copies. As in
		// writeExternal, the stream holds exactly one ServerInfo object.
		isReplicated = true;
		ServerInfo si = (ServerInfo)in.readObject();
		try {
			Log.info(si.getPartitionID(), "CET00089I", COMPONENT, "readExternal", new Object[] { si });
			// A failure while logging or marking the info as replicated becomes an IOException,
			// which fails deserialization of this copy.
			si.replicated();
			replicatedServerInfo = si;
		} 
		catch (Exception e) {
			Log.error("CET00017E", COMPONENT, "readExternal", e);
			e.printStackTrace();
			throw new IOException("failed to read ServerInfo:"+e);
		}
		
		try {
			// A failed store is not fatal; it is retried once later on a ServerInfoRegister
			// thread.
			ServerInfoManager.storeServerInfo(si);
			Log.info(si.getPartitionID(), "CET00090I", COMPONENT, "readExternal", new Object[] { si });
		}
		catch (Exception e) {
			ServerInfoRegister r = new ServerInfoRegister(si);
			r.start();
		}
		// display all serverInfo
		ServerInfoDisplay d = new ServerInfoDisplay(si.getCatalogServer());
		// The display thread starts even when the store failed, and lists the catalog's entries
		// after a one-second pause.
		d.start();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		try {
			ServerInfo si = null;
			// An instance built from a grid writes its callback's primary server info. A
			// deserialized copy has no callback, so it writes back the info it received and can be
			// passed on unchanged.
			if (callback != null) {
				si = callback.getServerInfoAsPrimary();
			}
			else {
				si = replicatedServerInfo;
			}
			out.writeObject(si);
			Log.info(si.getPartitionID(), "CET00091I", COMPONENT, "writeExternal", new Object[] { si });
		} 
		catch (Exception e) {
			Log.error("CET00018E", COMPONENT, "writeExternal", e);
			e.printStackTrace();
			throw new IOException("failed to write ServerInfo:"+e);
		}
	}
	
	static class ServerInfoDisplay extends Thread {
		
		String catalogServer;
		
		ServerInfoDisplay(String catalogServer) {
			this.catalogServer= catalogServer;
		}
		
		public void run() {
			try {
				// Failures while sleeping or listing are logged as warnings and never propagate
				// out of the thread.
				Thread.sleep(1000);
				List<ServerInfo> list = ServerInfoManager.getAllServerInfo(catalogServer);
				if (list != null) {
					StringBuffer sb = new StringBuffer();
					for(ServerInfo si : list) {
						sb.append(si.toString());
					}
					Log.info("CET00068I", COMPONENT, "run", new Object[] { sb.toString() });
				}
			} catch (Exception e) {
				Log.warning("CET00019W", COMPONENT, "run", e);
				e.printStackTrace();
			}
		}
	}
	
	static class ReplicatorTread extends Thread {
		public void run() {
		}
	}
}
