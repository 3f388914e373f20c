package com.ibm.agent.manager;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageListener;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.impl.MessageReply;

/**
 * This is a class to manage MessageQueue, accept and throw Message.
 */
public abstract class QueueManager {

    /**
     * This method post the Message.
     *
     * @param key AgentKey
     * @param msg Message
     * @param l MessageListener
     */
    public abstract void post(final AgentKey key, final Message msg, final MessageListener l);

    /**
     * This method returns the MessageEntry.
     *
     * @return Message
     */
    public abstract MessageEntry getMessage();

    /**
     * This method is called when the Message has been executed.
     *
     * @param key AgentKey
     * @param msg Message
     */
    public abstract void executed(final AgentKey key, final Message msg);

    /**
     * This method start the process for the Queue Manager.
     */
    public abstract void start();

    /**
     * This method sends the Message and waits for its reply.
     *
     * @param key
     * @param msg
     * @param l
     * @return Message
     * @throws Exception
     */
    public Message send(AgentKey key, Message msg, MessageListener l) throws Exception {
        try {
            // The reply holder is attached before posting, so a consumer that handles the message
            // at once already finds it. msg must be a MessageImpl, or a ClassCastException is
            // rethrown unchanged.
            MessageReply mr = new MessageReply();
            ((MessageImpl) msg).setMessageReply(mr);

            post(key, msg, l);
            // Per this method's contract, this waits for the reply.
            return mr.getReplyMessage();
        } catch (Exception ex) {
            // Checked and runtime exceptions pass through unchanged. Only Errors and other
            // Throwables are wrapped below.
            throw ex;
        } catch (Throwable ex) {
            throw new TransactionFailedException(ex);
        }
    }

}
