/*
 * Bundles a message with its sender and receiver keys and an optional listener; the three-argument
 * constructor leaves the listener null.
 */
package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageListener;

public class QueueEntry {
  /**
   * Fields are package-private, so code in this package can read them without the getters.
   */
  Message message;
  AgentKey sender;
  AgentKey receiver;
  MessageListener listener = null;

  public QueueEntry(AgentKey sender, AgentKey receiver, Message msg) {
    this(sender,receiver,msg,null);
  }

  public QueueEntry(AgentKey sender, AgentKey receiver, Message msg, MessageListener listener) {
    this.message = msg;
    this.sender = sender;
    this.receiver = receiver;
    this.listener = listener;
  }

  public Message getMessage() {
    return message;
  }

  public AgentKey getSender() {
    return sender;
  }

  public AgentKey getReceiver() {
    return receiver;
  }

  public MessageListener getListener() {
    return listener;
  }
}
