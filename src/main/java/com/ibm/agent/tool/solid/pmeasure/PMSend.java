/*
 * Sends a grid agent held in a script variable to servers chosen by a routing key. The constructor
 * reads a tag of the form "<name> [region <r>] [target <kind>]". It takes the variable name from
 * the first word without its first character, and the options from the rest of the tag as parsed
 * by StringParser. execute fetches the AgentValue from that variable and picks a RoutingKey from
 * RegionCatalog using the region, the value's server type and the target. It then initializes the
 * agent with the value's properties, calls it through the GridAgentManager and stores the returned
 * object back on the AgentValue.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

import java.util.Collection;
import java.util.Properties;

public class PMSend extends PMStatement {

	/**
	 * Target codes: the first three pick one kind of server, the ALL codes pick every server of
	 * that kind.
	 */
	static final int PRIMARY = 0;
	static final int SECONDARY = 1;
	static final int REPLICA = 2;
	static final int ALLPRIMARY = 3;
	static final int ALLSECONDARY = 4;
	static final int ALLREPLICA = 5;
		
	String tag;
	String targetAgent;
	String region = null;
	int target = ALLPRIMARY;	// default option
	
	public PMSend(String tag) throws Exception {
		this.tag = tag;
		String s = tag;
		// A space must follow the name, so "%ag" alone throws, while "%ag " with nothing after it
		// keeps the defaults.
		int index = s.indexOf(" ");
		if (index < 0) {
			throw new Exception("invalid parameter");
		}
		targetAgent = s.substring(0,index);
		// The first word needs at least two characters because its first character is dropped,
		// whatever it is.
		if (targetAgent.length() <= 1) {
			throw new Exception("invalid parameter");
		}
		targetAgent = targetAgent.substring(1);
		s = s.substring(index+1).trim();
		// With no options, region stays null and target stays ALLPRIMARY.
		if (s.length() == 0) {
			return;
		}
		StringParser sp = new StringParser(s);
		Collection<String> list = sp.parse();
		String[] tokens = new String[list.size()];
		int i = 0;
		for (String t : list) {
			tokens[i] = t;
			i++;
		}
		// Tokens are read as keyword-value pairs. A keyword with no value after it throws. Tokens
		// other than region and target are skipped. A later pair overrides an earlier one, e.g.
		// "target primary target replica" ends as REPLICA.
		for (int j = 0; j < tokens.length; j++) {
			if (tokens[j].equalsIgnoreCase("region")) {
				if (j+1 == tokens.length) {
					throw new Exception("invalid parameter");
				}
				j++;
				region = tokens[j];
			} else if (tokens[j].equalsIgnoreCase("target")) {
				if (j+1 == tokens.length) {
					throw new Exception("invalid parameter");
				}
				j++;
				String t = tokens[j];
				// Target names are matched case-insensitively; any other name throws.
				if (t.equalsIgnoreCase("primary")) {
					target = PRIMARY;
				} else if (t.equalsIgnoreCase("secondary")) {
					target = SECONDARY;
				} else if (t.equalsIgnoreCase("replica")) {
					target = REPLICA;
				} else if (t.equalsIgnoreCase("allprimary")) {
					target = ALLPRIMARY;
				} else if (t.equalsIgnoreCase("allsecondary")) {
					target = ALLSECONDARY;
				} else if (t.equalsIgnoreCase("allreplica")) {
					target = ALLREPLICA;
				} else {
					throw new Exception("invalid parameter");
				}
			}
		}
	}

	@Override
	public void execute(PMeasure pm) throws Exception {
		// The variable is looked up by the name stored without its prefix.
		Param p = pm.getParam(targetAgent);
		if (p == null) {
			throw new Exception("no parameter: %" + targetAgent);
		}
		AgentValue av = (AgentValue)p.getValue();
		if (av == null) {
			throw new Exception("no agent is created");
		}
		GridAgent agent = av.getAgent();
		GridAgentManager manager = av.getGridAgentManager();
		if (manager == null) {
			throw new Exception("no catalog");
		}
		String serverType = av.getServerType();
		RoutingKey rk = null;
		// The catalog comes from the static PMeasure.catalog, shared by all statements.
		RegionCatalog regionCatalog = RegionCatalog.getInstance(PMeasure.catalog);
		// Four branches cover region set or not and server type set or not. Without a region,
		// single targets use the grid methods and the ALL targets use the grid-all methods with a
		// null first argument. With a region, single targets pass the region to the grid methods
		// and the ALL targets use the region-all methods.
		if (region == null) {
			if (serverType == null) {
				switch (target) {
				case PRIMARY:
					rk = regionCatalog.getGridPrimaryRoutingKey(null);
					break;
				case SECONDARY:
					rk = regionCatalog.getGridSecondaryRoutingKey(null);					
					break;
				case REPLICA:
					rk = regionCatalog.getGridReplicaRoutingKey(null);					
					break;
				case ALLPRIMARY:
					rk = regionCatalog.getGridAllPrimaryRoutingKey(null, null);										
					break;
				case ALLSECONDARY:
					rk = regionCatalog.getGridAllSecondaryRoutingKey(null, null);														
					break;
				case ALLREPLICA:
					rk = regionCatalog.getGridAllReplicaRoutingKey(null, null);																		
					break;
				}
			} else {
				switch (target) {
				case PRIMARY:
					rk = regionCatalog.getGridPrimaryRoutingKey(serverType);
					break;
				case SECONDARY:
					rk = regionCatalog.getGridSecondaryRoutingKey(serverType);					
					break;
				case REPLICA:
					rk = regionCatalog.getGridReplicaRoutingKey(serverType);					
					break;
				case ALLPRIMARY:
					rk = regionCatalog.getGridAllPrimaryRoutingKey(null, serverType);										
					break;
				case ALLSECONDARY:
					rk = regionCatalog.getGridAllSecondaryRoutingKey(null, serverType);														
					break;
				case ALLREPLICA:
					rk = regionCatalog.getGridAllReplicaRoutingKey(null, serverType);																		
					break;
				}
			}
		} else {
				if (serverType == null) {
					switch (target) {
					case PRIMARY:
						rk = regionCatalog.getGridPrimaryRoutingKey(region,null);										
						break;
					case SECONDARY:
						rk = regionCatalog.getGridSecondaryRoutingKey(region,null);														
						break;
					case REPLICA:
						rk = regionCatalog.getGridReplicaRoutingKey(region,null);																		
						break;
					case ALLPRIMARY:
						rk = regionCatalog.getRegionAllPrimaryRoutingKey(region,null);										
						break;
					case ALLSECONDARY:
						rk = regionCatalog.getRegionAllSecondaryRoutingKey(region,null);														
						break;
					case ALLREPLICA:
						rk = regionCatalog.getRegionAllReplicaRoutingKey(region,null);																		
						break;
					}
				} else {
					switch (target) {
					case PRIMARY:
						rk = regionCatalog.getGridPrimaryRoutingKey(region,serverType);										
						break;
					case SECONDARY:
						rk = regionCatalog.getGridSecondaryRoutingKey(region,serverType);														
						break;
					case REPLICA:
						rk = regionCatalog.getGridReplicaRoutingKey(region,serverType);																		
						break;
					case ALLPRIMARY:
						rk = regionCatalog.getRegionAllPrimaryRoutingKey(region,serverType);										
						break;
					case ALLSECONDARY:
						rk = regionCatalog.getRegionAllSecondaryRoutingKey(region,serverType);														
						break;
					case ALLREPLICA:
						rk = regionCatalog.getRegionAllReplicaRoutingKey(region,serverType);																		
						break;
					}
				}
		}
		Properties prop = av.getProperties();
		// The agent is initialized with the value's current properties before every call.
		agent.initialize(prop);
		Object o = manager.callAgent(agent, rk);
		// The result is kept on the AgentValue, where later statements that read this variable can
		// reach it.
		av.setResult(o);
	}

}
