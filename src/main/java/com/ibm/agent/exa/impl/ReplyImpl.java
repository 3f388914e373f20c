/*
 * Binds a reply handle to one agent's result and a reply ID. replied forwards to the Reply,
 * wrapping a non-null result in a one-entry map keyed by the agent's key from the container.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.spi.Reply;

import java.util.HashMap;

public class ReplyImpl {
	Reply reply;
	Object result;
	long  replyID;
	Agent agent;
	AgentContainer container;
	
	ReplyImpl(Reply reply, Object result, long replyID, Agent agent, AgentContainer container){
		this.reply = reply;
		this.result = result;
		this.replyID = replyID;
		this.agent = agent;
		this.container = container;
	}

	public long getID() {
		return replyID;
	}

	public void replied(int numOfInvokedAgents) {
		if(result!=null){
			HashMap<AgentKey, Object> r = new HashMap<AgentKey, Object>();
			r.put(container.getKeyOfAgent(agent), result);
			
			reply.replied(numOfInvokedAgents, r);
		} else {
			// A null result is forwarded as a null map rather than an empty one.
			reply.replied(numOfInvokedAgents, null);
		}
	}
}
