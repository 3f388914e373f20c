package com.ibm.agent;

import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.AgentMetaInfo;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.impl.PlaceImpl;
import com.ibm.agent.manager.AgentTypeMetaInfo;

import java.util.Collection;
import java.util.Properties;

/**
 * Resolver that resolves the destination agent.
 */
public abstract class Resolver {
  Place place;

  Properties prop;

  AgentContainer container;

  /**
   * Returns the keys of the agents that should receive msg.
   */
  public abstract Collection<AgentKey> resolve(Message msg, Transaction tx) throws Exception;

  /**
   * Sets the context for the resolver. The context is an array holding the place and the properties.
   * 
   */
  public final void setContext(Object o) {
    // Expects a two-element array: the Place at index 0 and the Properties at index 1. The place
    // must be a PlaceImpl or the cast fails.
    Object[] rctx = (Object[]) o;
    place = (Place) rctx[0];
    prop = (Properties) rctx[1];
    // callService and createMessage use this container, so setContext has to be called before
    // either of them.
    container = ((PlaceImpl) place).getAgentContainer();
  }

  /**
   * Gets the place in which the resolver runs.
   */
  public Place getPlace() {
    return place;
  }

  /**
   * Gets the resolver properties.
   * 
   */
  public Properties getProperties() {
    return prop;
  }

  /**
   * Calls a service on a Service agent as a request-reply pattern.
   * 
   * @param destination
   *          The destination of the agent
   * @param msg
   *          The message that will be sent
   * @param tx
   *          The transaction to communicate within
   * @return The result answer
   * @throws AgentNotFoundException
   *           When the destination agent is not found
   */
  public Message callService(AgentKey destination, Message msg, Transaction tx) throws AgentNotFoundException,
      TransactionException, AgentHandlerException {

    // Runs before the message is changed or any lookup is done.
    tx.checkStatus();

    ((MessageImpl) msg).setCommunicationType(CommunicationType.REQUESTREPLY);

    AgentMetaInfo kinfo = container.getAgentMetaInfo(destination, tx);
    if (kinfo == null) {
      throw new AgentNotFoundException(destination);
    }

    AgentTypeMetaInfo kTypeMetaInfo = container.getAgentTypeMetaInfo(kinfo.getType());

    // An agent that exists but is not a service raises IllegalArgumentException, not
    // AgentNotFoundException.
    if (!kTypeMetaInfo.isService()) {
      throw new IllegalArgumentException("Not a service agent: " + destination);
    }

    return container.send(destination, msg, null, tx);
  }
  
  /**
   * Creates a message.
   */
  public Message createMessage(String type) {
    MessageFactory mf = container.getMessageFactory();

    // The message type is looked up in the package of this resolver's place.
    Message msg = mf.getMessage(place.getPackageName(), type);

    return msg;
  }
}
