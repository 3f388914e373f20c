package com.ibm.agent.soliddb.admin;

import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * The class which wraps an action sent to the node servers  
 */

public abstract class Action 
        implements Serializable
{
    // the source hostname
    String senderHostname;


    // user name and password for login
    String user ;
    String password;

    // command line 
    String[] commandLine;

    /**
     * The default no argument constructor.
     * @exception InvalidActionException thrown when an invalid action is specified
     */
    public 
    Action() 
        throws InvalidActionException
    {

    }


    /**
     * The constructor which accepts a command line.  
     * @param command the command line tokens
     * @exception InvalidActionException thrown when an invalid action is specified
     */
    public 
    Action(String[] command) 
        throws InvalidActionException
    {
        this.commandLine = command;
    }

    /**
     * The subclass may use this constructor.
     * @param sender the host name of the invoker
     */
    public
    Action(String sender)
    {
        this.senderHostname = sender;
    }



    /**
     * This constructor takes some parameters.
     * @param sender the host name of the invoker
     * @param user user name
     * @param password password
     */
    public
    Action(String sender, String user, String password)
    {
        this.senderHostname = sender;
        this.user = user; 
        this.password = password;
    }


    /**
     * gets the hostname of the sender.
     * @return the hostname of the sender
     */
    public
    String getSenderHostname()
    {
        return senderHostname;
    }

    /**
     * sets the user name which is necessary during authentication.
     * @param user user name
     */
    public void setUser(String user) { this.user = user; }

    /**
     * gets the user name
     * @return the stored user name
     */
    public String getUser() { return user; }

    /**
     * sets the password which is necessary during authentication
     * @param p the password
     */
    public void setPassword(String p) { this.password = p; }

    /**
     * the stored password
     * @return the stored password
     */
    public String getPassword() { return password; }



    /**
     * the command line tokens. This may be used by the subclasses
     * while processing.  Note that the 1st token may be a command name
     * such as echo, exec_a and ls.
     * @return the command line string array
     */
    public String[] getCommandLine()
    {
        return commandLine;
    }



    
    /**
     * the default implementation of displaying the result data structure.
     * Each entry is printed as key>>value.
     *
     * @param result the results keyed by host name
     */
    public void print(HashMap<String,Object> result)
    {
        HashMap<String,Object> r = result;
        Set<String> k = r.keySet();
        for(String n:k){
            Object o = r.get(n);
            System.out.println(n+">>"+o);
        }
    }

    /**
     * 
     * this method runs on the Node.  
     * If there was an exception, it should be stored in a field.
     * The getResult() method will return it.  
     * @param agent the NodeAgent object
     */
    abstract public void process(NodeAgent agent);

    /**
     * gets the result of processing
     * @return the stored result.
     */
    abstract public Object getResult();

    /**
     * This method processes the results gathered from the target nodes.
     *
     * @param results the HashMap object which contains the returned values 
     * from all targetted nodes.
     */
    abstract public void completed(HashMap<String,Object> results);


}
