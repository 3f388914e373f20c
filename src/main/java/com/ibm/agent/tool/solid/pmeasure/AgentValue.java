/*
 * Describes a grid agent as a parameter value. setParam reads comma-separated name=value pairs and
 * resolves each value through PMeasure.getValue. "class" names a class that is instantiated with
 * its no-arg constructor into value, "catalog" selects the catalog for RegionCatalog and
 * GridAgentManager, and "servertype" is kept as given. Any other name goes into props. getValue
 * returns this object itself, so callers reach the agent, manager, properties and stored result
 * through the accessors.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;

import java.util.Collection;
import java.util.Properties;

public class AgentValue extends ParamValue {

	static final String CLASS = "class";
	static final String CATALOG = "catalog";
	static final String SERVERTYPE = "servertype";
	String servertype = null;
	GridAgentManager manager = null;
	Properties props = null;
	
	/*
	 * Result of agent.
	 */
	Object result = null;
	
	public AgentValue(PMeasure pm, int type) {
		super(pm, type);
	}

	/**
	 * A pair with an empty name or value ends parsing at once, leaving later pairs unread and no
	 * manager fetched; entries with no '=' or starting with '=' are skipped.
	 */
	@Override
	public void setParam(Object obj) {
		String seed = obj.toString();
		super.setParam(seed);
		
		StringParser sp = new StringParser(seed);
		Collection<String> args = sp.parse(',');
		String catalog = null;
		
		for(String s : args){
			int index = s.indexOf("=");
			if(index > 0){
				String s0 = s.substring(0, index).trim();
				String s1 = s.substring(index+1).trim();
				if(s0.length() == 0 || s1.length() == 0){
					return;
				}
				
				Object o = null;
				try {
					o = pm.getValue(s1);
				} catch (Exception e1) {
					// A value that cannot be resolved becomes an IllegalArgumentException naming
					// its key.
					throw new IllegalArgumentException("Cannot resolve value of " + s0, e1);
				}
				
				if(s0.equalsIgnoreCase(CLASS)){
					try {
						// Class lookup and instantiation failures are only printed, leaving value
						// as it was before.
						Class cls = Class.forName(o.toString());
						try {
							value = cls.newInstance();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}else if(s0.equalsIgnoreCase(CATALOG)){
					catalog = o.toString();
				} else if(s0.equalsIgnoreCase(SERVERTYPE)){
					servertype = o.toString();
				}else{
					if(props == null){
						props = new Properties();
					}
					props.put(s0, o);
				}
			}
		}
		
		// Runs even when no catalog pair was given, passing null; RegionCatalog is fetched before
		// the manager, but its result is not used, and the manager uses the shared PMeasure user
		// and password.
		try {
			@SuppressWarnings("unused")
			RegionCatalog rc = RegionCatalog.getInstance(catalog);
			manager = GridAgentManager.getInstance(catalog, PMeasure.user, PMeasure.password);
		} catch (CETADataGridException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getValue() throws Exception {
		return this;
	}
	
	GridAgentManager getGridAgentManager(){
		return manager;
	}
	
	String getServerType(){
		return servertype;
	}
	
	/**
	 * Throws ClassCastException if the class named by "class" does not produce a GridAgent.
	 */
	GridAgent getAgent(){
		return (GridAgent)value;
	}
	
	Properties getProperties(){
		return props;
	}
	
	void setResult(Object o){
		this.result = o;
	}
	
	Object getResult(){
		return result;
	}
}
