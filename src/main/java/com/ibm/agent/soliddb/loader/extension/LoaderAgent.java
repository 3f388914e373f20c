/*
 * Grid agent that carries LoadedData along a chain of servers in the order of partitionKeys. On
 * each server, process queues the data to the local Injector and forwards a copy to the next key
 * through LoaderAgentCordinator, waiting for the reply. It can also run a GridAgent against the
 * replica database, adding this server's result after the ones returned from further down the
 * chain. rc reports the outcome back up the chain: RC_OK at the end or when the next hop
 * succeeded, RC_INVALID_SERVER when this server is outside the region, and RC_OLD_REGION when
 * region manager versions differ. All state travels through writeExternal and readExternal.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.region.RegionInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.SolidDBLoader;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoaderAgent implements MapGridAgent, Externalizable {

    private final static String COMPONENT = LoaderAgent.class.getName();

    public static final int RC_OK             = 100;
    public static final int RC_INVALID_SERVER = 200;
    public static final int RC_OLD_REGION     = 300;

    String regionName = null;
    int rc = 0;
    List<LoadedData> loadedDataSet = null;
    long regionManagerVersion;
    Object[] partitionKeys;
    GridAgent gridAgent = null;
    ArrayList<Object> gridAgentResults = null;

    public LoaderAgent() {};

    /**
     * Copies everything except rc, which is reset to 0, and gridAgentResults, so the next hop
     * starts with no results. The loadedDataSet list is shared, not copied.
     */
    public LoaderAgent(final  LoaderAgent agent) {
      regionName = agent.regionName;
      rc = 0;
      regionManagerVersion = agent.regionManagerVersion;
      loadedDataSet = agent.loadedDataSet;
      partitionKeys = agent.partitionKeys;
      gridAgent = agent.gridAgent;
    }
 
    public LoaderAgent(final String regionName, final List<LoadedData> loadedDataSet, final Object[] partitionKeys, final long version) {
      this.regionName = regionName;
      regionManagerVersion = version;
      this.partitionKeys = partitionKeys;
      this.loadedDataSet = loadedDataSet;
    }

    public void setGridAgent(GridAgent gridAgent) {
      this.gridAgent = gridAgent;
    }

    public GridAgent getGridAgent() {
      return gridAgent;
    }

    public ArrayList<Object> getGridAgentResults() {
      return gridAgentResults;
    }

    public String getRegionName() { return regionName; }

    public int getRC() {
      return rc;
    }

	@SuppressWarnings("rawtypes")
    public Object process(final Session session, final ObjectMap map, final Object key) {

      if(Log.debugEnabled()) Log.debug("CET00142D", COMPONENT, "process");

      try {
      // Verify RegionManager
      if(RegionManager.getInstance().getVersion() != regionManagerVersion) {
        rc = RC_OLD_REGION;
        Log.warning("CET00054W", COMPONENT, "process", Long.valueOf(regionManagerVersion), Long.valueOf(RegionManager.getInstance().getVersion()));

        loadedDataSet = null;
        return this; // Let it keep going
      }
  
      String thisServerName=RegionManager.getServerName();
      OGServerInfo oi=RegionManager.getInstance().getOGServerInfo(thisServerName);
      RegionInfo ci=oi.getRegionInfo();
      // Accepts any server whose region name begins with regionName: "R1a" matches "R1".
      if(ci!=null && ci.getRegionName().startsWith(regionName)) { 
          // Data is queued locally before forwarding, so local injection does not wait for the
          // rest of the chain.
          if(loadedDataSet != null && loadedDataSet.size() > 0) {
            Injector injector = Injector.getInjector();
            injector.add(loadedDataSet);
          }

          // Advance to the next server
          LoaderAgent nextAgent = goNext(session);
          // goNext returns an agent only when the next hop replied with RC_OK, so failed hops
          // contribute no results.
          if(nextAgent != null) {
        	gridAgentResults = nextAgent.getGridAgentResults();
          }

          Connection con = null;
          SolidDBLoader solidDBLoader = null;
          try {
            if(gridAgent != null) {
            solidDBLoader = SolidDBLoader.getSolidDBLoader();
            con = solidDBLoader.getReplicaDBConnection();
            Object o = gridAgent.process(con);
    	    solidDBLoader.commit(con);
			if(o != null) {
			  if(gridAgentResults == null) gridAgentResults = new ArrayList<Object>();
		      gridAgentResults.add(o);
			}
           }
          } catch(final Exception e) {
            e.printStackTrace();
	        Log.warning("CET00045W", COMPONENT, "process", gridAgent);
    	    if(con != null) solidDBLoader.rollback(con);
    	    if(gridAgentResults == null) gridAgentResults = new ArrayList<Object>();
    	    gridAgentResults.add(new CETADataGridException(e));
          }

          // Clearing the data means the agent sent back to the caller writes a count of 0 instead
          // of carrying the rows again.
          loadedDataSet = null;
      } else {
        Log.warning("CET00055W", COMPONENT, "process", new Object[]{thisServerName, ci, regionName});
        rc = RC_INVALID_SERVER;
      }
      return this;

      } catch(final Exception e) {
        e.printStackTrace();
        return null;      	
      }
    }

    /**
     * Only keyed process calls are handled; whole-map calls get null.
     */
    @SuppressWarnings("rawtypes")
	public Map processAllEntries(final Session session, final ObjectMap map) {
      return null;
    }

    public List<LoadedData> getLoadedDataSet() {
      return loadedDataSet;
    }


  /**
   * Finds this server's key in partitionKeys and forwards to the element after it. With keys [A,
   * B, C], server B forwards to C, while C, or a server whose key is absent, ends the chain with
   * RC_OK.
   */
  private LoaderAgent goNext(final Session session) throws Exception {
      String thisServerName=RegionManager.getServerName();
      OGServerInfo osi=RegionManager.getInstance().getOGServerInfo(thisServerName);
      Object thisPKey=osi.getOGPartitionKey();
      Object nextKey=null;
      for(int i=0;i<partitionKeys.length;i++) {
        if(thisPKey.equals(partitionKeys[i]) && i!=partitionKeys.length-1) {
          nextKey=partitionKeys[i+1];
          break;
        }
      }
      if(Log.debugEnabled()) {
        StringBuffer sb = new StringBuffer("<"); 
        sb.append(thisPKey);
        sb.append(":");
        for(int i=0;i<partitionKeys.length;i++) {
          sb.append(partitionKeys[i]);sb.append(",");
        }
        sb.append(">");
        Log.debug("CET00143D", COMPONENT, "goNext", nextKey, sb);
      }
      if(nextKey==null) {
        rc = RC_OK;
        return null;
      } else {
        // Sends a copy of this agent to the single next key and reads only the first entry of the
        // reply map.
        Map result = LoaderAgentCordinator.callAgent(new LoaderAgent(this), nextKey);
        Set keys = result.keySet();
        Iterator it = keys.iterator();
        String s = (String)it.next();
        Object v = result.get(s);
        if(v != null) {
          if(v instanceof LoaderAgent) {
            LoaderAgent agent = (LoaderAgent)v;
            // Taking the downstream rc lets a failure further down propagate back to the first
            // caller.
            rc = agent.getRC();
            if(agent.getRC() != RC_OK) {
              Log.warning("CET00057W", COMPONENT, "goNext", new Object[]{regionName});
              return null;
            } else {
              return agent;
            }
          } else {
            Log.warning("CET00057W", COMPONENT, "goNext", new Object[]{regionName});
          }
        }
      }
      return null;
    }

	/**
	 * Must read fields in exactly the order writeExternal writes them. A zero count leaves
	 * loadedDataSet or gridAgentResults null, and the "NULL" string marker means there is no
	 * GridAgent.
	 */
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
      regionName = in.readUTF();
      rc = in.readInt();
      regionManagerVersion = in.readLong();

      int plen = in.readInt();
      partitionKeys = new Object[plen];
      for(int i = 0; i < plen; i++) {
        partitionKeys[i] = in.readObject();
      }

      int n = in.readInt();
      if(n > 0) {
        loadedDataSet = new ArrayList<LoadedData>(n);
        for(int i = 0; i < n; i++ ) {
          LoadedData data = (LoadedData)in.readObject();
          loadedDataSet.add(data);
        }
      }

      Object o = in.readObject();
      if(!o.equals("NULL")) { 
        gridAgent = (GridAgent)o;
      }

      n = in.readInt();
      if(n > 0) {
        gridAgentResults = new ArrayList<Object>(n);
        for(int i = 0; i < n; i++ ) {
          gridAgentResults.add(in.readObject());
        }
      }      
	}

	/**
	 * Writes regionName, rc, version, then the partition keys, the data and the results, each
	 * preceded by a count, with "NULL" in place of a missing GridAgent. regionName and
	 * partitionKeys must be non-null.
	 */
	public void writeExternal(final ObjectOutput out) throws IOException {
      out.writeUTF(regionName);
      out.writeInt(rc);
      out.writeLong(regionManagerVersion);
      out.writeInt(partitionKeys.length);
      for(int i = 0; i < partitionKeys.length; i++) {
        out.writeObject(partitionKeys[i]);
      }
      if(loadedDataSet == null) {
        out.writeInt(0);
      } else {
        int n = loadedDataSet.size();
        out.writeInt(n);
        for(LoadedData d : loadedDataSet) {
          out.writeObject(d);
        }
      }
      if(gridAgent == null) {
        out.writeObject("NULL");
      } else {
        out.writeObject(gridAgent);
      }
      if(gridAgentResults == null) {
	    out.writeInt(0);
      } else {
	    out.writeInt(gridAgentResults.size());
        for(int i = 0; i < gridAgentResults.size(); i++) {
          out.writeObject(gridAgentResults.get(i));
        }
      }
    }
}
