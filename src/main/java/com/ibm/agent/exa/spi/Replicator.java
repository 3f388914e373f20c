/*
 * Declares a replication contract built around three shared Message constants. replicate and
 * commit report failure by returning an Exception instead of throwing it, while copy returns an
 * int and may throw.
 */
package com.ibm.agent.exa.spi;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.impl.Agent;
import com.ibm.agent.exa.impl.TrxResource;

import java.util.Collection;
import java.util.Set;

public interface Replicator {
  public static final Message CREATE = new Message("$CREATE$");
  public static final Message REMOVE = new Message("$REMOVE$");
  public static final Message COPY = new Message("$COPY$");
  
  public Exception replicate(Message type, AgentKey key, Set<TrxResource> resource) ;
  public Exception commit(Collection<Agent> local, Message type) ;
  public int copy(Message msg, Agent agent, Entity entity) throws Exception ;
  public void abort ( Collection<Agent> local, Message type );
}
