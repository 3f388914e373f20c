/*
 * Holds one client connection to the "Ionian" grid, made lazily from RegionManager's catalog
 * server, and uses it to send a LoaderAgent to the partition of a single key. callAgent creates
 * the shared instance on first use. callAgent0 opens a session, gets the AgentManager of the
 * "agentserver" map and returns the reply map from callMapAgent.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.region.RegionManager;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

import java.util.ArrayList;
import java.util.Map;

public class LoaderAgentCordinator {

  public static LoaderAgentCordinator cordinator = null;
  public static Object lock = new Object();

  /**
   * Only creation is guarded by lock, so the grid calls of concurrent callers are not serialized.
   * If the constructor throws, cordinator stays null and the next call tries again.
   */
  public static Map callAgent(LoaderAgent agent, Object key) throws Exception {     
    synchronized(lock) {
    if(cordinator == null) {
      cordinator = new LoaderAgentCordinator(RegionManager.getInstance().getCatalogServer());
	}
	}
	return cordinator.callAgent0(agent, key);
  }

  ObjectGrid objectGrid; 

  LoaderAgentCordinator(final String catalog) throws Exception {
	ObjectGridManager objectGridManager=ObjectGridManagerFactory.getObjectGridManager();
    ClientClusterContext clientClusterContext = objectGridManager.connect(catalog, null, null);
    objectGrid=objectGridManager.getObjectGrid(clientClusterContext,"Ionian");
  }

  Map callAgent0(LoaderAgent agent, Object pkey) throws Exception {
    Session session=objectGrid.getSession();
    final ObjectMap ogmap=session.getMap("agentserver");
    final AgentManager am=ogmap.getAgentManager();
    ArrayList<Object> list = new ArrayList<Object>();
    list.add(pkey);
    return am.callMapAgent(agent, list);    
  }

}
