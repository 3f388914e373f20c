/*
 * Collects one named package's agent configuration: handler selectors per agent type, resolvers
 * per message type, query providers, message meta info, and the delegation and send-message
 * tables. The add methods fill these structures. The package-private getters return the very same
 * collections, so later registrations show through earlier references. Two selector kinds are
 * built in. DefaultSelector loads handler classes when they are registered. LateBindingSelector
 * keeps class names and resolves them through the server's AgentHandlerFactory each time a handler
 * is needed.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Agent;
import com.ibm.agent.AgentHandler;
import com.ibm.agent.Message;
import com.ibm.agent.Resolver;
import com.ibm.agent.config.Log;
import com.ibm.agent.objectgrid.AgentServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AgentHandlerPackage {
	private static final String COMPONENT = AgentHandlerPackage.class.getName();
	private String name;
	private Resolver defaultResolver;
	
	/**
	 * Maps a message type to a loaded handler class and falls back to clazz. getAgentHandler
	 * creates a new instance on every call and returns null when neither is set.
	 */
	static class DefaultSelector implements AgentHandlerSelector {
		
		HashMap<String,Class<? extends AgentHandler>> handler = new HashMap<String,Class<? extends AgentHandler>>();
		Class<? extends AgentHandler> clazz;
		
		DefaultSelector(Class<? extends AgentHandler> c) {
			clazz = c;
		}
		
		void setDefaultClass(Class<? extends AgentHandler> c) {
			clazz = c;
		}
		
		void addMessageHandler(String agentType, String msgType, String className) throws ClassNotFoundException {
			Class<?> c = Class.forName(className);
			// asSubclass throws ClassCastException if the class does not implement AgentHandler,
			// so a bad class name fails at registration.
			Class<? extends AgentHandler> cc = c.asSubclass(AgentHandler.class);
			handler.put(msgType, cc);
		}

		@Override
		public AgentHandler getAgentHandler(Agent agent, Message msg) throws IllegalAccessException, InstantiationException {
			Class<? extends AgentHandler> cls = handler.get(msg.getType());
			if(cls!=null) 
				return cls.newInstance();
			if(clazz!=null)
				return clazz.newInstance();
			return null;
		}
		
	}


	/**
	 * Stores only class names. Nothing is loaded until getAgentHandler passes the agent type,
	 * message type and name to the server's factory.
	 */
	static class LateBindingSelector implements AgentHandlerSelector {
		
		HashMap<String,String> handler = new HashMap<String,String>();
		String clazz;
		
		LateBindingSelector(String c) {
			clazz = c;
		}
		
		void setDefaultClass(String c) {
			clazz = c;
		}
		
		void addMessageHandler(String agentType, String msgType, String c) {
			handler.put(msgType, c);
		}

		@Override
		public AgentHandler getAgentHandler(Agent agent, Message msg) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
			String cls = handler.get(msg.getType());
            AgentHandlerFactory f = AgentServer.getAgentHandlerFactory();
            // Without a factory, it logs an error and returns null rather than throwing.
            if(f == null) {
            	Log.error("CET00028E", COMPONENT, "getAgentHandler");
            	return null;
            }
            if(cls!=null)
				return f.getAgentHandler(agent.getType(), msg.getType(), cls);
			if(clazz!=null)
				return f.getAgentHandler(agent.getType(), msg.getType(), clazz);
			return null;
		}
		
	}
	
	private HashMap<String,Resolver> resolvers = new HashMap<String,Resolver>();
	private HashMap<String,AgentHandlerSelector> agentHandlerSelectors = new HashMap<String,AgentHandlerSelector>();
	private HashMap<String,QueryProvider> queryProviders = new HashMap<String,QueryProvider>();
	private HashSet<MessageMetaInfo> messageMetaInfos = new HashSet<MessageMetaInfo>();
	private Map<String,Map<String,List<String[]>>> delegate = new HashMap<String,Map<String,List<String[]>>>();	
	private Map<String,Map<String,Map<String,Set<String>>>> sendMessages = new HashMap<String,Map<String,Map<String,Set<String>>>>();
	private Map<String,Set<String>> agentDelegatable = new HashMap<String, Set<String>>();
	private Properties prop = null;
	
	public AgentHandlerPackage(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setProperties(Properties p) {
		prop = p;
	}
	
	public Properties getProperties() {
		return prop;
	}
	
    public void addDefaultResolver(Resolver resolver) {
    	defaultResolver = resolver;
    }
   
    public void addResolver(String messageType, Resolver resolver){
    	resolvers.put(messageType, resolver);
    }
    
	public void addAgentHandlerSelector(String agentType, AgentHandlerSelector selector) {
		agentHandlerSelectors.put(agentType, selector);
	}
	
	
	/**
	 * The first registration for an agent type fixes its selector kind. Here a new agent type gets
	 * a DefaultSelector regardless of the late binding setting. An existing DefaultSelector has
	 * its default class replaced. Any other selector is left as is, and the class name is then
	 * ignored.
	 */
	public void addAgentHandler(String agentType, String className) throws ClassNotFoundException {
		AgentHandlerSelector selector = agentHandlerSelectors.get(agentType);
		if (selector==null) {
			Class<?> c = Class.forName(className);
			Class<? extends AgentHandler> cc = c.asSubclass(AgentHandler.class);
			selector = new DefaultSelector(cc);
			addAgentHandlerSelector(agentType, selector);
		}
		if(selector instanceof DefaultSelector) {
			DefaultSelector ds = (DefaultSelector) selector;
			Class<?> c = Class.forName(className);
			Class<? extends AgentHandler> cc = c.asSubclass(AgentHandler.class);
			ds.setDefaultClass(cc);
		}
	}
	
	/**
	 * Registers a handler for one message type. A new agent type gets a LateBindingSelector in
	 * late binding mode, else a DefaultSelector. DefaultSelector loads the class at once, so
	 * ClassNotFoundException surfaces here. A selector of any other kind is left unchanged.
	 */
	public void addAgentHandler(String agentType, String msgType, String className) throws ClassNotFoundException {
		AgentHandlerSelector selector = agentHandlerSelectors.get(agentType);
		if (selector==null) {
			if(AgentServer.isLateBinding()) {
				selector = new LateBindingSelector(null);
				addAgentHandlerSelector(agentType, selector);
			} else {
				selector = new DefaultSelector(null);
				addAgentHandlerSelector(agentType, selector);
			}
		}
		if(selector instanceof DefaultSelector) {
			DefaultSelector ds = (DefaultSelector) selector;
			ds.addMessageHandler(agentType, msgType, className);
		} else if (selector instanceof LateBindingSelector) {
			LateBindingSelector ds = (LateBindingSelector) selector;
			ds.addMessageHandler(agentType, msgType, className);			
		}
	}
	
	/**
	 * Maps an agent type to a set of package names; adding the same name twice keeps one entry.
	 */
	public void setAgentDelegatable(String agentType, String packageName) {
		Set<String> h = agentDelegatable.get(agentType);
		if(h==null) {
			h = new HashSet<String>();
			agentDelegatable.put(agentType, h);
		}
		h.add(packageName);
		
	}
	
	/**
	 * Nests agent type, received message type and sending package down to a set of sent message
	 * types. For example, (A, m1, s1, p) followed by (A, m1, s2, p) leaves A → m1 → p → {s1, s2}.
	 */
	public void addSendMessage(String agentType, String msgRecvType, String sendMsgType, String sendMsgPackage) {
		Map<String,Map<String,Set<String>>> h = sendMessages.get(agentType);
		if(h==null) {
			h = new HashMap<String,Map<String,Set<String>>>();
			sendMessages.put(agentType, h);
		}
		Map<String,Set<String>> hs = h.get(msgRecvType);
		if(hs==null) {
			hs = new HashMap<String,Set<String>>();
			h.put(msgRecvType, hs);
		}
		Set<String> hhs = hs.get(sendMsgPackage);
		if(hhs==null) {
			hhs = new HashSet<String>();
			hs.put(sendMsgPackage, hhs);
		}
		hhs.add(sendMsgType);
		
	}
	
	/**
	 * Maps an agent type to a child agent type, then to a list of [packageName, messageType]
	 * pairs. Unlike the sets, this list keeps duplicates in call order.
	 */
	public void addAgentDelegate(String agentType, String childAgentType, String packageName, String messageType) {
		Map<String,List<String[]>> h = delegate.get(agentType);
		if(h == null) {
			h = new HashMap<String,List<String[]>>();
			delegate.put(agentType, h);
		}
		List<String[]> list = h.get(childAgentType);
		if(list==null) {
			list = new ArrayList<String[]>(10);
			h.put(childAgentType, list);
		}
		list.add(new String[]{packageName,messageType}); 
	}

	public void addQueryProvider(String name, QueryProvider provider) {
		synchronized(queryProviders) {
			queryProviders.put(name, provider);
		}
	}

	public void addMessageMetaInfo(MessageMetaInfo metainfo) {
		synchronized(messageMetaInfos) {
			// Stamps each meta info with this package's name before storing it, replacing any name
			// it already carried.
			metainfo.setPackageName(name);
			messageMetaInfos.add(metainfo);
		}		
	}

	Map<String,AgentHandlerSelector> getAgentHandlerSelectors(){
		return agentHandlerSelectors;
	}
	
	Map<String,QueryProvider> getQueryProviders() {
		return queryProviders;
	}
	
	Set<MessageMetaInfo> getMessageMetaInfo() {
		return messageMetaInfos;
	}
	
	Resolver getDefaultResolver() {
		return defaultResolver;
	}
	
	Map<String, Resolver> getResolvers(){
		return resolvers;
	}
	
	Map<String,Map<String,List<String[]>>> getDelegate() {
		return delegate;
	}
	
	Map<String,Map<String,Map<String,Set<String>>>> getSendMessages() {
		return sendMessages;
	}
	
	Map<String,Set<String>> getAgentDelegatable() {
		return agentDelegatable;
	}


}
