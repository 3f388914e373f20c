package com.ibm.agent.tool.solid.pmeasure;

/**
 * listener notified by Monitor when the RegionCatalog state changes
 * 
 */
public interface MonitorListener {
	/**
	 * detect a notify(state changed in RegionCatalog)
	 */
	public void updated();
}
