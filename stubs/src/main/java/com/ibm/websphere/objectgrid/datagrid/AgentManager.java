// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.datagrid;

import java.util.Collection;
import java.util.Map;

/** Runs MapGridAgents on the partitions of a map. */
public interface AgentManager {

	/** process(session, map, key) for each key, in a session of the partition that owns it; key to result (EntryErrorValue on failure). */
	Map callMapAgent(MapGridAgent agent, Collection keys);

	/** processAllEntries on every partition; the results merged. */
	Map callMapAgent(MapGridAgent agent);
}
