/*
 * Holds everything the manager knows about one agent type: its record layout, the handler
 * selectors for each package, the child types that messages are delegated to, the packages allowed
 * to delegate, and the rules on which messages a handler may send. AgentManager.installPackage
 * fills these tables while the manager is stopped, and addAgentHanderSelector and addSendMessages
 * throw once it has started. getAgentMessageHandler throws until the manager has started, so
 * packages must be installed before start and handlers looked up after it.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Agent;
import com.ibm.agent.AgentHandler;
import com.ibm.agent.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  AgentTypeMetaInfo is meta information about an agent type.
 */
public class AgentTypeMetaInfo {
	private static final String COMPONENT = AgentTypeMetaInfo.class.getName();

	/**
	 * Null until setAgentRecordMetaInfo is called; getInitailArgs reads it without a check, so the
	 * record meta info must be set first.
	 */
	RecordMetaInfo recordMetaInfo;

	String agentType;
	AgentManager manager;
	
	/**
	 * Outer key is the package name and inner key is the agent type.
	 */
	HashMap<String, Map<String, AgentHandlerSelector>> selectors = new HashMap<String, Map<String, AgentHandlerSelector>>();
		
	/**
	 * Key is the child agent type; each entry is a pair {packageName, messageType}, and repeated
	 * pairs are kept.
	 */
	HashMap<String, List<String[]>> delegateToChild = new HashMap<String, List<String[]>>();

	boolean service = false;

	public AgentTypeMetaInfo(AgentManager manager, String agentType){
		this.manager = manager;
		this.agentType = agentType;
	}

	public AgentTypeMetaInfo(AgentManager manager,  String agentType, boolean service){
		this.manager = manager;
		this.agentType = agentType;
		this.service = service;
	}
	
	/**
	 * Nesting is: package of the received message, then received message type, then package of the
	 * sent message, then the allowed sent message types.
	 */
	private Map<String, Map<String, Map<String, Set<String>>>> sendMessages = new HashMap<String, Map<String, Map<String, Set<String>>>>();
	
	PersistentType persistentType = null;
	
	public void setPersistentType(PersistentType type){
		persistentType = type;
	}	

	/**
	 * Filled both by setDelegatable and as a side effect of addDelegate.
	 */
	HashSet<String> delegatable = new HashSet<String>();
	public void setDelegatable(String packageName) {
		delegatable.add(packageName);
	}
	public boolean isDelegatable(String packageName){
		return delegatable.contains(packageName);
	}
	
	/**
	 * Fills in the default type on the first call and keeps it, so later calls return the same
	 * value.
	 */
	public PersistentType getPersistentType(){
		if(persistentType == null){
			persistentType =  PersistentType.getDefaultType();
		}
		return persistentType;
	}
	
	/**
	 * Registering a delegate also marks its package as delegatable, so the package does not need a
	 * separate setDelegatable call.
	 */
	public void addDelegate(String agentType, String packageName, String messageType)
	{
		delegatable.add(packageName);

		synchronized(delegateToChild){
			List<String[]> list = delegateToChild.get(agentType);
			if(list == null){
				list = new ArrayList<String[]>(10);
				delegateToChild.put(agentType, list);
			}
			list.add(new String[]{packageName, messageType});
		}
	}
	
	
	/**
	 * Returns the stored list itself, or null when no delegate was added for the child type.
	 */
	public List<String[]>  getDelegateTo(String agentType){
		synchronized(delegateToChild){
			List<String[]> list  = delegateToChild.get(agentType);
			return list;
		}
	}
	
	public String getAgentType(){
		return agentType;
	}

	public Object[] getInitailArgs() {
		return recordMetaInfo.getInitValues();
	}

	public boolean isService(){
		return service;
	}
	
	/**
	 * Returns null when either the package or the agent type has no selector; reflection failures
	 * from the selector are rethrown as RuntimeException carrying the message.
	 */
	public AgentHandler getAgentMessageHandler(String packageName, String agentType, Agent agent, Message msg) {
		if(! manager.isStarted()){
			throw new IllegalStateException("Agent Manager has not been started.");
		}
		
		Map<String, AgentHandlerSelector> h = selectors.get(packageName);
		if(h == null){
			return null;
		}
		
		AgentHandlerSelector s = h.get(agentType);
		if(s == null){
			return null;
		}
		
		try {
			return s.getAgentHandler(agent, msg);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Failed to instantiate agent handler: msg=" + msg, e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Failed to instantiate agent handler: msg=" + msg, e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Failed to instantiate agent handler: msg=" + msg, e);
		}
	}
	
	/**
	 * Allows anything unless a rule exists for the received package and type; once one does, only
	 * listed packages and types pass. With rule p/order -> {p: {ack}}, sending p/ack is true,
	 * p/cancel and q/ack are false, and receiving p/other is unrestricted.
	 */
	public boolean canSendMessage(String recvMsgPackageName, String recvMsgType, String sendMsgPackageName, String sendMsgType)
	{
		if(sendMessages == null){
			return true;
		}

		Map<String, Map<String, Set<String>>> map = sendMessages.get(recvMsgPackageName);
		if(map == null){
			return true;
		}
		
		Map<String, Set<String>> phs = map.get(recvMsgType);
		if(phs == null){
			return true;
		}
		
		Set<String> hs = phs.get(sendMsgPackageName);
		if(hs == null){
			return false;
		}

		if(hs.contains(sendMsgType)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The record is defined with the manager's default schema name, so the schema must be set
	 * before this call.
	 */
	public void setAgentRecordMetaInfo(RecordMetaInfo metaInfo){
		recordMetaInfo = metaInfo;
		metaInfo.define(manager.getDefaultSchemaName());
	}
	
	public RecordMetaInfo getAgentRecordMetaInfo(){
		return recordMetaInfo;
	}
	
	/**
	 * A second selector for the same package and agent type replaces the first.
	 */
	void addAgentHanderSelector(String packageName, String agentType, AgentHandlerSelector selector){
		if(manager.isStarted()){
			throw new IllegalStateException("AgentManager is in service.");
		}

		synchronized(selectors){
			Map<String, AgentHandlerSelector> h = selectors.get(packageName);
			if(h == null){
				h = new HashMap<String, AgentHandlerSelector>();
				selectors.put(packageName, h);
			}
			h.put(agentType, selector);
		}
	}
	
	
	/**
	 * Replaces any rules stored earlier for the same package instead of merging them.
	 */
	void addSendMessages(String packageName, Map<String, Map<String, Set<String>>> h){
		if(manager.isStarted()){
			throw new IllegalStateException("AgentManager is in service.");
		}
		
		synchronized(sendMessages){
			sendMessages.put(packageName, h);
		}
	}

}
