/*
 * Carries one message with its optional target agent key or group and reply handle. toString shows
 * which target is set, checking agentKey first.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentGroup;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.spi.Reply;

class QueueEntry {
	Message message = null;
	AgentKey agentKey = null;
    Reply reply = null;
    AgentGroup agentGroup = null;
    
    public String toString() {
    	if(agentKey!=null) return agentKey +">>"+message+"["+reply+"]";
    	else if(agentGroup!=null) return "AgentGroup>>"+message+"["+reply+"]";
    	else return ">>"+  message+"["+reply+"]";
    }
}
