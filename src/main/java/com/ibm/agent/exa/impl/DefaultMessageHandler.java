package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageHandler;

/**
 * The handler of a message type that an agent type has no handler for: it does nothing.
 */
public class DefaultMessageHandler extends MessageHandler {

	public DefaultMessageHandler() {
	}

	public Object onMessage(Message msg) throws Exception {
		return null;
	}
}
