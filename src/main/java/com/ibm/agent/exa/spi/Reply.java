package com.ibm.agent.exa.spi;

import com.ibm.agent.exa.AgentKey;

import java.util.HashMap;

/**
 * <code>Reply</code> is a callback method for the method 
 * <code>sendMessageAsync</code> of <code>AgentClient</code>.
 * <p>
 * To make an asynchronous invocation of <code>sendMessageAsync</code>, 
 * a user should define a valid <code>Reply</code> method.
 * </p>
 * 
 * @see com.ibm.agent.exa.client.AgentClient
 */
public interface Reply {
  
  /**
   * This method will be called as a asynchronous callback after the distributed
   * execution of a <code>AgentExecutor</code> instance finished.
   * 
   * @param id a <code>Message</code> id.
   * @param replies a series of execution results of each <code>Agent</code>. 
   *                it is represented as a map whose key is <code>AgentKey</code>
   *                object and value is the return value from the executeTask 
   *                method. If an exception has occurred during the distributed
   *                execution, the exception object will be replaced from the 
   *                return value.   
   */
  public void replied(int id, HashMap<AgentKey, Object> replies);
}
