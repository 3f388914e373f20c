/*
 * Passes the command-line tokens after the first to NodeAgent.execute on the node and stores the
 * returned string as the result. On an exception the stack trace is printed and the exception
 * message becomes the result; completed does nothing.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Executes a command through NodeAgent.execute()
 */



public class ExecSAction
    extends Action
{
    private static final long serialVersionUID = 8217793705072181472L;
  
    String message;

    public ExecSAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

    }

    public void process(NodeAgent agent)
    {
        try{
            
            ArrayList<String> list = new ArrayList<String>();
            String[] c = this.getCommandLine();
            // Index 0 holds the command name, so only the arguments reach execute;
            // ["exec_s","ls","-l"] passes [ls, -l].
            for(int i=1; i<c.length; i++){
                list.add(c[i]);
            }

            message = agent.execute(list);
        }catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
    }

    /**
     * gets the output of the execution.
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
