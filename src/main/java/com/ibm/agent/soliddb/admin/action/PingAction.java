/*
 * Does nothing on the node and always returns "ping" as its result, so the gathered replies show
 * which nodes ran it.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.HashMap;

/**
 * Answers "ping"
 */

public class PingAction
    extends Action
{
    private static final long serialVersionUID = 271110206633283974L;

    String message = null;


    public PingAction()
        throws InvalidActionException
    {
    }

    public void process(NodeAgent agent)
    {
        // does nothing
    }

    public Object getResult()
    {
        return "ping";
    }

    public void completed(HashMap<String,Object> results)
    {
    }
}
