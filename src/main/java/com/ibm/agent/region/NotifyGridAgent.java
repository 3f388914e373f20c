package com.ibm.agent.region;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.PlainServerBoot;
import com.ibm.agent.soliddb.SolidDBBoot;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.io.Serializable;
import java.util.Map;

/**
 * Sent to a grid partition so that the receiving server reloads its region information.
 */
public class NotifyGridAgent implements MapGridAgent, Serializable {
	private final static String COMPONENT = NotifyGridAgent.class.getName();
	private static final long serialVersionUID = -2469025725734264631L;
	private final Object ogPartitionKey;

	/**
	 * This agent is set in the ObjectGrid to notify the region update.
	 * @param pk the OG partition key
	 */
	public NotifyGridAgent(Object pk) {
		ogPartitionKey = pk;
	}

	/**
	 * Reloads the region information and notifies the server boot components.
	 * 
	 * @return always null.
	 */
	public Object process(Session session, ObjectMap objectMap, Object input) {
		try {
			Log.info("CET00123I", COMPONENT, "process", ogPartitionKey);
			// The reset runs first, and the boot components are notified only if nothing before
			// them threw.
			RegionManager.getInstance().reset();
			RegionManager.getInstance().showRegions();
			
			SolidDBBoot.updatedRegionManager();
			PlainServerBoot.updatedRegionManager();			
		} catch (Exception e) {
			Log.error("CET00027E", COMPONENT, "process");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method is used to perform batching. Batching is not necessary for
	 * region agent manager.
	 */
	public Map processAllEntries(Session session, ObjectMap objectMap) {
		return null;
	}
}
