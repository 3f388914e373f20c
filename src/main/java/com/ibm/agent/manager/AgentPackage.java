/*
 * Bundles one agent type name, taken from the meta info, with that meta info and the factory that
 * creates its agents; AgentManager.installPackage(AgentPackage) reads all three and registers them
 * with the container.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Agent;

/**
 * AgentPackage holds an agent type, its meta information and its agent factory.
 */
public class AgentPackage {
	String agentType = null;
	AgentTypeMetaInfo typeMetaInfo = null;
	AgentFactory factory = null;
	
	/**
	 * Used until addAgentFactory is called; it creates a plain Agent.
	 */
	static class DefaultAgentFactory implements AgentFactory {
		public Agent createAgent(){
			return new Agent();
		}
	}
	
	public AgentPackage(AgentTypeMetaInfo typeMetaInfo){
		this.typeMetaInfo = typeMetaInfo;
		this.agentType = typeMetaInfo.getAgentType();
		factory = new DefaultAgentFactory();
	}
	
	/**
	 * Replaces whichever factory is currently held, including the default one set by the
	 * constructor.
	 */
	public void addAgentFactory(String agentType, AgentFactory factory) {
		this.factory = factory;
	}


	public String getAgentType(){
		return agentType;
	}
	
	public AgentTypeMetaInfo getAgentTypeMetaInfo() {
		return typeMetaInfo;
	}
	
	public AgentFactory getAgentFactory() {
		return factory;
	}
}
