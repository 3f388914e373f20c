/*
 * Serializable request carrying one Action, the target host and server names, an optional
 * InvalidActionException and a map of results by name. Values that are Actions are stored as their
 * getResult() rather than the Action itself, in both addResult and setResults. The result map
 * stays null until one of those two is called.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Request implements Serializable {
  private static final long serialVersionUID = 1800544261550842495L;

  Action command;
  String[] hostnames;
  String[] servernames;

  HashMap<String, Object> result = null;

  InvalidActionException invalidCommand = null;

  public Request(Action c) {
    command = c;
  }

  public void setHostnames(String[] hostnames) {
    this.hostnames = hostnames;
  }

  public String[] getHostnames() {
    return hostnames;
  }

  public void setInvalidCommandException(InvalidActionException e) {
    invalidCommand = e;
  }

  public InvalidActionException getInvalidCommandException() {
    return invalidCommand;
  }

  public void setServernames(String[] servernames) {
    this.servernames = servernames;
  }

  public String[] getServernames() {
    return servernames;
  }

  public Action getCommand() {
    return command;
  }

  /**
   * Created on first use; a repeated name replaces the earlier value.
   */
  public void addResult(String name, Object value) {
    if(result == null) {
      result = new HashMap<String, Object>();
    }
    if(value instanceof Action) {
      value = ((Action)value).getResult();
    }
    result.put(name, value);
  }

  /**
   * Replaces any earlier results wholesale rather than merging.
   */
  public void setResults(HashMap<String, Object> results) {
    result = new HashMap<String, Object>();
    Set<String> key = results.keySet();
    Iterator<String> it = key.iterator();
    while(it.hasNext()) {
      String name = it.next();
      Object value = results.get(name);
      if(value instanceof Action) {
        value = ((Action)value).getResult();
      }
      result.put(name, value);
    }
  }

  public HashMap<String, Object> getResult(){
    return result;
  }
}
