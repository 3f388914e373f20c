/*
 * Base thread for loaders that sends loaded data to the servers of one region through the "Ionian"
 * object grid. The constructor keeps only the LoadInfo entries with a positive update interval and
 * uses the smallest interval as checkInterval. It then connects to the grid and obtains a work
 * manager sized by replicationConcurrency. sendAgent refreshes the region view and gathers the
 * partition keys of open servers. It can have a GridAgent prepare under a master DB transaction,
 * then queues LoaderWork items that share one LoaderCounter, waits for them, and hands their
 * results to the GridAgent's complete step. setGridAgent must be called before sendAgent for the
 * GridAgent steps to run.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.region.RegionInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.SolidDBLoader;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.loader.LoadInfo;
import com.ibm.agent.tool.solid.util.workmanager.WorkManager;
import com.ibm.agent.tool.solid.util.workmanager.impl.WorkManagerFactoryImpl;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ConnectException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractLoaderThread extends Thread {

	private final static String COMPONENT = AbstractLoaderThread.class.getName();

	private static boolean regionAware = true;

	/**
	 * Appends the partition key of every server whose status is STATUS_OPEN to the caller's list
	 * and returns that same list object. With regionAware (true and not changed in this class),
	 * only the primaries of the named region are checked. If the region is unknown, the list comes
	 * back unchanged.
	 */
	public static List<Object> getOGPartitionKeys(final List<Object> l, final String regionName) throws Exception {

	  if(regionAware) {
		RegionInfo cinfo=RegionManager.getInstance().getRegion(regionName);
		if(cinfo != null) {
	      final Collection<OGServerInfo> primaries=cinfo.getPrimaryList();
	      cinfo.getSecondaryList();
	      cinfo.getReplicaList();
	      for(final OGServerInfo info : primaries) {
		    if(info.getStatus()==RegionManager.STATUS_OPEN) {
	          l.add(info.getOGPartitionKey());
	        }
	      }
	    }
      } else {	      
	    final Collection<OGServerInfo> col = RegionManager.getInstance().getAllActiveServers();
	    for(final OGServerInfo info : col) {
		  if(info.getStatus()==RegionManager.STATUS_OPEN) {
	        l.add(info.getOGPartitionKey());
	      }
	    }
      }
	  return l;
	}

    final protected String regionName;
	protected Collection<LoadInfo> loadInfos = null;

	final protected int replicationConcurrency;

    protected long checkInterval;

    protected LinkedList<Object> servers;

    protected WorkManager workManager = null;

    protected ObjectGrid objectGrid = null;

    protected GridAgent gridAgent = null;

	/**
	 * Picks checkInterval as the smallest positive update interval, starting from 60 seconds. For
	 * intervals 30000 and 5000 the minimum goes 60000 → 30000 → 5000. Entries with zero or
	 * negative intervals are dropped from loadInfos, and if none remain, checkInterval stays at
	 * 60000.
	 */
	public AbstractLoaderThread(final String regionName, final Collection<LoadInfo> infos, final int replicationConcurrency) throws ConnectException {

        this.regionName = regionName;
        this.replicationConcurrency = replicationConcurrency;

	    // With null infos the constructor returns early, leaving loadInfos, objectGrid and
	    // workManager null and checkInterval at 0.
	    if(infos == null) return;

        Log.debug("CET00159D", COMPONENT, "<init>", infos);

        loadInfos = new ArrayList<LoadInfo>();

        long min = 60*1000L;
        for(LoadInfo info : infos) {

          long interval = info.getUpdateInterval();
          if(interval <= 0L) continue;
        
          loadInfos.add(info);

          Log.debug("CET00160D", COMPONENT, "<init>", info, Long.valueOf(interval));
  
          if(min == -1L) {
            min = interval;
          } else {
            if(min > interval) {
              min = interval;
            }
          } 
        }
        checkInterval = min;

        if(checkInterval > 0L) {
		  final ObjectGridManager objectGridManager=ObjectGridManagerFactory.getObjectGridManager();
		  ClientClusterContext clientClusterContext = objectGridManager.connect(RegionManager.getInstance().getCatalogServer(), null, null);
		  objectGrid=objectGridManager.getObjectGrid(clientClusterContext,"Ionian");
          final  WorkManagerFactoryImpl wf = new WorkManagerFactoryImpl();
          workManager = wf.getWorkManager(regionName, replicationConcurrency);
          Log.info("CET00171I", COMPONENT, "<init>", Integer.valueOf(replicationConcurrency));
        }
    }

    void setGridAgent(GridAgent agent) {
      gridAgent = agent;
    }

    protected void sendAgent(final LoaderAgentFactory factory,  final ArrayList<LoadedData> loadedDataSet) throws Exception {
        
	  try {
        final Session session=objectGrid.getSession();
        final ObjectMap ogmap=session.getMap("agentserver");
        final AgentManager am=ogmap.getAgentManager();
		RegionManager.getInstance().reset();
        // The cast holds because getOGPartitionKeys returns the LinkedList passed to it.
        servers=(LinkedList<Object>)getOGPartitionKeys(new LinkedList<Object>(), regionName);
		int num = replicationConcurrency;
		// Never starts more works than there are open servers: concurrency 4 with 2 open primaries
		// gives 2 works.
		if(num > servers.size()) num = servers.size();
        Connection con = null;
		GridAgent ga = null;
    	SolidDBLoader solidDBLoader = null;

		// ga is set only when prepare returns true, so a declined prepare sends the works without
		// a GridAgent. Exceptions are logged, the master connection is rolled back, and loading
		// carries on.
		try {
		  if(gridAgent != null) {
    	      solidDBLoader = SolidDBLoader.getSolidDBLoader();
		      con = solidDBLoader.getMasterDBConnection();
		      boolean send = gridAgent.prepare();
		      if(send) { ga = gridAgent; }
    	      solidDBLoader.commit(con);
		    }
		} catch(final Exception e) {
          e.printStackTrace();
    	  Log.warning("CET00048W", COMPONENT, "sendAgent", gridAgent);
    	  if(con != null) solidDBLoader.rollback(con);
		}

 		// Every work gets its index i, the total num and the same counter, which
 		// waitForAllLoaderWorks later waits on to collect results.
 		LoaderCounter counter = new LoaderCounter(num);
 		LoaderWork[] works = new LoaderWork[num];
		for(int i=0; i<num; i++) {
 		  works[i] = new LoaderWork(factory, regionName, loadedDataSet, am, servers, counter, num, i, ga);
		}
		for(int i=0; i<num; i++) {
 	      workManager.put(works[i]);
		}
		// This rotation changes the same list object held by every queued LoaderWork. With no
		// servers, num was 0 and nothing was queued, so the method only logs and returns.
		if(!servers.isEmpty()) {
		  Object last=servers.removeLast();
		  servers.addFirst(last);
		} else {
		  Log.warning("CET00049W", COMPONENT, "sendAgent", new Object[]{regionName});
		  return;
		}
 		ArrayList<Object> results = counter.waitForAllLoaderWorks();

		try {
		  // complete runs only when prepare agreed and results came back. It commits or rolls back
		  // on the master connection in the same way as prepare.
		  if(ga != null && results != null) {
    	      solidDBLoader = SolidDBLoader.getSolidDBLoader();
		      con = solidDBLoader.getMasterDBConnection();
		      gridAgent.complete(results);
    	      solidDBLoader.commit(con);
		    }
		} catch(final Exception e) {
          e.printStackTrace();
    	  Log.warning("CET00046W", COMPONENT, "sendAgent", gridAgent);
    	  if(con != null) solidDBLoader.rollback(con);
		}
	  } catch(final Exception e) {
        Log.warning("CET00051W", COMPONENT, "sendAgent", new Object[]{regionName, e.getMessage()});
        e.printStackTrace();
      }
    }




}
