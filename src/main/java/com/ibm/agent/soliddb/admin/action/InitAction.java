/*
 * Carries the sender host name, user and password given to its three-argument constructor. process
 * and completed do nothing, and getResult always returns null.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.HashMap;

public class InitAction
    extends Action
{
    private static final long serialVersionUID = 2023833701143116194L;

    public InitAction()
        throws Exception
    {
        super();
    }

    public InitAction(String myHostname, String user, String password)
    {
        super(myHostname, user, password);
    }

    public void process(NodeAgent agent)
    {
    }

    public Object getResult()
    {
        return null;
    }

    public void completed(HashMap<String,Object> results)
    {
    }
}
