/*
 * Creates one directory on each node. The constructor takes the path from the second token, and
 * process asks NodeAgent.mkDir to create it, then checks for it again to report whether it already
 * existed, was created or was not.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.util.HashMap;

public class MkDirAction
    extends Action
{
    private static final long serialVersionUID = 447993794728407671L;
    String dir = null;
    String message = null;

    public MkDirAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);
        // Without a path argument dir stays null, and the syntax error surfaces only when process
        // runs.
        if(command == null || command.length == 1){

        }else{
            this.dir = command[1];
        }
    }

    public void process(NodeAgent agent)
    {
        if(dir == null){
            message = "syntax error: mkdir requires a directory argument";
            return;
        }
        File d = new File(dir);
            
        if(d.exists()){
            message = d.toString() + " already exists";
        }else{

            // Success is judged by checking existence again afterwards, not by anything mkDir
            // reports.
            agent.mkDir(new File(dir));

            d = new File(dir);
            if(d.exists()){
                message = d.toString() + " was created";
            }else{
                message = dir + " was not created";
            }
        }
    }

    /**
     * gets the message describing the result.
     * @return the message string
     */
    public Object getResult()
    {
        return message;
    }

    public void completed(HashMap<String,Object> results) 
    {
    }
}
