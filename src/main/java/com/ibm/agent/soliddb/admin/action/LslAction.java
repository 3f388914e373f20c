/*
 * Parses and runs on the node exactly like LsAction, but prints each Data through its toString, so
 * every line inside a host's brackets shows the path, the size or <dir>, and the modification
 * date.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.InvalidActionException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class LslAction
    extends LsAction
{

    private static final long serialVersionUID = 5623274662556356740L;

    public LslAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(hostnames, command);

    }


    public void print(HashMap<String,Object> result)
    {
        Set<String> keys = result.keySet();
        for(String host:keys){
            Collection<Data> files = (Collection<Data>)result.get(host);
            System.out.println(host + "[");
            if(files != null)
            for(Data f:files){
                    System.out.println(f);
            }
            System.out.println("]");
        }

    }
}
