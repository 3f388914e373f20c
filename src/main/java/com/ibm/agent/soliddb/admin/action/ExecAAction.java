/*
 * Runs the command-line tokens after the first through NodeAgent.executeA on the node and keeps a
 * message naming the command and the log file that executeA returns. getResult hands that message
 * back, and completed ignores the results.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Executes a command through NodeAgent.executeA()
 */

public class ExecAAction
    extends Action
{
    private static final long serialVersionUID = -7988431569758740003L;

  
    String logfile;
    String message;

    public ExecAAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

    }

    public void process(NodeAgent agent)
    {
        try{
            
            ArrayList<String> list = new ArrayList<String>();
            String[] c = this.getCommandLine();
            StringBuffer sb = new StringBuffer();
            // Starts at index 1 to skip the command name; for ["exec_a","ls","-l"] the list is
            // [ls, -l] and the text is "ls -l ".
            for(int i=1; i<c.length; i++){
                list.add(c[i]);
                sb.append(c[i]);
                sb.append(" ");
            }


            logfile = agent.executeA(list);
            message = sb + " was executed. log file is " + logfile;
        }catch (Exception e) {
            // On any failure the exception message replaces the report, so getResult returns it
            // instead, and it may be null.
            e.printStackTrace();
            message = e.getMessage();
        }
    }

    /**
     * gets the message describing the execution.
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
