/*
 * Keeps a map from class name to loaded AgentHandler class and builds handler instances from it.
 * loadClasses must run before getAgentHandler, which only knows names loaded earlier.
 */
package com.ibm.agent.objectgrid.impl;

import com.ibm.agent.AgentHandler;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.AgentHandlerFactory;

import java.util.HashMap;
import java.util.Set;

/**
 * The AgentHandlerFactory which is set as default in the J2EE environment. 
 * 
 */
public class J2EEDefaultAgentHandlerFactory implements AgentHandlerFactory {
	public AgentHandler getAgentHandler(String agentType, String msg,
			String className) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// Lookup uses className alone; agentType and msg are ignored.
		Class<? extends AgentHandler> handlerClass = classes.get(className);
		if (handlerClass == null){
			throw new ClassNotFoundException(className + " was not defined");
		}
		// Each call returns a new instance.
		return handlerClass.newInstance();
	}

	public void loadClasses(Set<String> classNames)
			throws ClassNotFoundException {
		for (String c : classNames) {
			// A non-AgentHandler class throws ClassCastException; a missing class stops the loop,
			// keeping names already stored.
			Class<? extends AgentHandler> clazz = Class.forName(c).asSubclass(
					AgentHandler.class);
			Log.info("CET00122I", COMPONENT, "loadClasses:", clazz);
			classes.put(c, clazz);
		}
	}

	final static private String COMPONENT = J2EEDefaultAgentHandlerFactory.class.getName();
	/**
	 * Loading a name again replaces its entry.
	 */
	HashMap<String, Class<? extends AgentHandler>> classes = new HashMap<String, Class<? extends AgentHandler>>();
}
