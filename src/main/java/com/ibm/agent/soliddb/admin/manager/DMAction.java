/*
 * Base for actions that run inside the manager rather than on a node agent: ClientConnection calls
 * process(DManager) and returns getResult to the client. Here the NodeAgent and completed hooks do
 * nothing.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.HashMap;

public abstract class DMAction extends Action {
    private static final long serialVersionUID = 7277295777197641902L;

    public DMAction() throws InvalidActionException {
        super();
    }

    public void process(NodeAgent ge) {
    }

    public void completed(HashMap<String, Object> results) {
    }

    public abstract void process(DManager dManager);
}
