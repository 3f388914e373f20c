package com.ibm.agent.exa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The message types of the agent definition. Each type gets a small id, in the order the types
 * are first seen, that indexes the handler tables of the agent types.
 */
public class MessageFactory {
	static final MessageFactory factory = new MessageFactory();
	static final HashMap<String, Integer> typeIDs = new HashMap<String, Integer>();

	HashMap<String, Class<? extends Message>> messageClasses = new HashMap<String, Class<? extends Message>>();

	public static MessageFactory getFactory() {
		return factory;
	}

	public static synchronized int getTypeID(String msgType) {
		Integer id = typeIDs.get(msgType);
		if (id == null) {
			id = typeIDs.size();
			typeIDs.put(msgType, id);
		}
		return id;
	}

	/**
	 * Defines a message type; getMessage makes its messages with clz's (String type) constructor.
	 */
	public synchronized void addMessage(String msgType, Class<? extends Message> clz) {
		messageClasses.put(msgType, clz);
		getTypeID(msgType);
	}

	public synchronized Message getMessage(String msgType) throws AgentException {
		Class<? extends Message> clz = messageClasses.get(msgType);
		if (clz == null) {
			throw new AgentException("unknown message type: " + msgType);
		}
		try {
			return clz.getConstructor(String.class).newInstance(msgType);
		} catch (Exception e) {
			throw new AgentException("failed to create a message: " + msgType, e);
		}
	}

	public synchronized Set<String> getAllMessageTypes() {
		return new HashSet<String>(messageClasses.keySet());
	}
}
