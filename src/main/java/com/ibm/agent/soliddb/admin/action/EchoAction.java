/*
 * Joins every command-line token into one message when the action is built, prints that message on
 * the node when it is processed, and returns it prefixed with "ECHO:" as the result. completed
 * does nothing with the gathered results.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.HashMap;

/**
 * Echoes the command line
 */

public class EchoAction
    extends Action
{
    private static final long serialVersionUID = 3532111545755049293L;
    String message = null;


    public EchoAction(String hostnames[], String[] command) throws InvalidActionException
    {
           super(command);
	        
  
            // Each token is followed by one space, so ["echo","hi"] gives "echo hi " with a
            // trailing space; the hostnames argument is not used.
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<command.length; i++){
                sb.append(command[i]);
                sb.append(" ");
        
            }
            message = sb.toString();
        
    }

    public void process(NodeAgent agent)
    {
        System.out.println(this.message);
    }

    /**
     * gets the echoed message.
     * @return the message prefixed with "ECHO:"
     */
    public Object getResult()
    {
        return "ECHO:" + message;
    }

    public void completed(HashMap<String,Object> results)
    {
    }
}
