/*
 * Pairs a message with its destination agent key and an optional listener, which may be null, so
 * the three can be stored together and read back through the getters.
 */
package com.ibm.agent.manager;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageListener;

/**
 * MessageEntry remembers a Message, destination, and a MessageListner for the Message.
 *
 */
public class MessageEntry {
	AgentKey destination;
	Message	message;
	MessageListener listener = null;
	
	public MessageEntry(AgentKey destination, Message message, MessageListener listener){
		this.destination = destination;
		this.message = message;
		this.listener = listener;
	}
	
	public AgentKey getDestination(){
		return destination;
	}
	
	public Message getMessage(){
		return message;
	}

	public MessageListener getListener(){
		return listener;
	}
}
