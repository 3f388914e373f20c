/*
 * Runs in the manager rather than on a node: process copies the host names returned by
 * DManager.getHosts into a list, and getResult returns that list, or null until process has run.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.manager.DMAction;
import com.ibm.agent.soliddb.admin.manager.DManager;

import java.util.ArrayList;
import java.util.Set;

public class HostListAction extends DMAction
{
	private static final long serialVersionUID = 3327482962616031283L;
	ArrayList<String> hosts = null;

	public HostListAction() throws InvalidActionException
	{
           
	}

    public void process(DManager dmanager)
    {
        Set<String> hostSet = dmanager.getHosts();

        hosts = new ArrayList<String>();
        for(String h:hostSet){
            hosts.add(h);
        }
    }

    public Object getResult() 
    {
        return hosts;
    }

}
