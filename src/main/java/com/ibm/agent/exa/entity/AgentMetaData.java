/*
 * Holds, for one entity type, the message-handler class registered for each message type and the
 * post-message names tied to it. addMessageHandler files each class in an array slot indexed by
 * the message type id from MessageFactory. createMessageHandlers later turns that array into one
 * fresh handler instance per slot, so every registration must come before it is called.
 */
package com.ibm.agent.exa.entity;

import com.ibm.agent.exa.MessageFactory;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.impl.DefaultMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AgentMetaData
{
	EntityMetaData entityMetaData;
	LinkedHashMap<String, Class<? extends MessageHandler>> messageHandler = new LinkedHashMap<String, Class<? extends MessageHandler>>();
	/**
	 * Sparse array indexed by type id, in which slots with no registration stay null.
	 */
	Class<? extends MessageHandler>[] handlerClasses = null;
	HashMap<Integer, ArrayList<String>> postMessages = null;

	public AgentMetaData(String type)
	{
		entityMetaData = EntityMetaDataCatalog.getInstance().get(type);
	}

	public AgentMetaData(EntityMetaData em)
	{
		this.entityMetaData = em;
	}

	public EntityMetaData getEntityMetaData()
	{
		return entityMetaData;
	}

	public String getType()
	{
		return entityMetaData.getType();
	}

	public HashMap<String, Class<? extends MessageHandler>> getMessageHandlers()
	{
		return messageHandler;
	}

	public void addMessageHandler(String msgType, Class<? extends MessageHandler> clz, ArrayList<String> postMessageNames)
			throws IllegalAccessException, InstantiationException
	{
		messageHandler.put(msgType, clz);

		// handler classes are indexed by message type id
		int typeid = MessageFactory.getTypeID(msgType);
		// Grows to exactly typeid+1. Registering ids 2 then 5 gives a length of 3, then 6, with
		// slots 0 to 2 copied over.
		if( handlerClasses == null ) {
			handlerClasses = new Class[typeid+1];
		}else if( handlerClasses.length <= typeid ){
			Class[] newclz = new Class[typeid+1];
			System.arraycopy(handlerClasses, 0, newclz, 0, handlerClasses.length);
			handlerClasses = newclz;
		}
		handlerClasses[typeid] = clz;

		if( postMessageNames != null ) {
			if( postMessages == null ) {
				postMessages = new HashMap<Integer, ArrayList<String>>();
			}
			postMessages.put(typeid, postMessageNames);
		}
	}

	public MessageHandler[] createMessageHandlers()
	{
		MessageHandler[] handler = new MessageHandler[handlerClasses.length];
		for( int i=0; i<handler.length; i++ ) {
			if( handlerClasses[i] != null ) {
				try{
					handler[i] = handlerClasses[i].newInstance();
					// Post-message names are keyed by the same type id and are attached to the new
					// instance.
					ArrayList<String> postMessageNames = (postMessages != null) ? postMessages.get(i) : null;
					if( postMessageNames != null ) {
						AgentContainer.setPostMessagesToMessageHandler(handler[i], postMessageNames);
					}
				}catch(Exception e) {
					e.printStackTrace();
					throw new IllegalStateException("failed to create message handler " + handlerClasses[i].getName(), e);
				}
			}else{
				// Type ids with no registered class get a DefaultMessageHandler, so every index of
				// the returned array holds a handler.
				handler[i] = new DefaultMessageHandler();
			}
		}
		return handler;
	}
}
