/*
 * Worker thread that drains the AgentServer queue manager. Each entry is either a command, which
 * is executed and then marked done, or a message handed to its own AgentManager for delivery to
 * the destination agent. The thread registers with AgentServer on start, always deregisters in
 * finally, and ends when getMessage returns null.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.impl.Command;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.MessageEntry;
import com.ibm.agent.manager.QueueManager;
import com.ibm.agent.objectgrid.AgentServer;

public class ExecutionThread extends Thread  {
    
    /**
     * Partition of the AgentManager that handled the most recent non-command message; 0 until one
     * arrives.
     */
    int partitionID;

    public int getPartitionID() {
        return partitionID;
    }


    public ExecutionThread() {
        
    }
    
    @Override
    public void run() {
        AgentServer.threadStarted();
        try {
            QueueManager qm =  AgentServer.getQueueManager();
            while(true) {
                MessageEntry m = qm.getMessage();
                // A null entry is the only normal way out of the loop.
                if (m == null) {
                    break;
                }
                MessageImpl msg = (MessageImpl)m.getMessage();
                if (msg.isCommand()) {
                    Command com = (Command)msg;
                    // Not inside a try, so an exception from a command ends the thread (after
                    // threadStopped in finally), unlike the agent invocations below.
                    com.execute();
                    com.done();
                }
                else {
                    try {
                        AgentManager manager = ((MessageImpl)m.getMessage()).getAgentManager();
                        this.partitionID = manager.getPartitionID();
                        manager.invokeAgent(m.getDestination(), m.getMessage(), m.getListener());                                
                    }
                    catch(Exception e) {
                        e.printStackTrace();                    
                    }
                }
            }
        }
        finally {
            AgentServer.threadStopped();
        }
        
    }

}
