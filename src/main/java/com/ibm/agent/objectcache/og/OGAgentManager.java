/*
 * AgentManager for the grid that adds an open-services flag, false until openServices sets it and
 * never cleared here, and exposes its inherited container to the package and for posting commands.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.Command;
import com.ibm.agent.impl.RecordCache;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.QueueManager;

public class OGAgentManager extends AgentManager {

    protected boolean openServices = false;

    public OGAgentManager(QueueManager qm, RecordCache recordCache) {
        super(qm, recordCache);
    }

    AgentContainer getAgentContainer() {
        return this.container;
    }

    @Override
    public boolean isOpened() {
        return this.openServices;
    }

    public void openServices() {
        this.openServices = true;
    }

    public void postCommand(Command command) {
        container.postCommand(command);
    }


}
