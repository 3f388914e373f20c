package com.ibm.agent;

import com.ibm.agent.config.Log;
import com.ibm.agent.impl.AgentCache;
import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.AgentMetaInfo;
import com.ibm.agent.impl.Context;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.impl.MessageReply;
import com.ibm.agent.impl.QueueEntry;
import com.ibm.agent.impl.TransactionImpl;
import com.ibm.agent.impl.TransactionRuntimeException;
import com.ibm.agent.impl.TxQueue;
import com.ibm.agent.manager.AgentTypeMetaInfo;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base class for agents. Every field is null until setContext runs, so any other method called
 * before it fails with NullPointerException.
 */
public class Agent {
	private final static String COMPONENT = Agent.class.getName();
	private AgentMetaInfo metaInfo = null;
	private AgentCache cache = null;
	private AgentTypeMetaInfo typeMetaInfo = null;
	private AgentContainer container;
	private Transaction transaction;
	
	/**
	 * The argument must be a Context, or the cast throws ClassCastException. All five fields are
	 * replaced together.
	 */
	public final void setContext(Object context) {
		Context c = (Context)context;
		metaInfo = c.getAgentMetaInfo();
		cache = c.getAgentCache();
		typeMetaInfo = c.getAgenTypeMetaInfo();
		container = c.getAgentContainer();
		transaction = c.getTransaction();
	}
	
	public AgentKey getAgentKey() {
		return metaInfo.getAgentKey();
	}
	
	public AgentKey getParentAgentKey() {
		return metaInfo.getParentAgentKey();
	}
	
	public String getType() {
		return typeMetaInfo.getAgentType();
	}
	
    /**
     * The checked TransactionException is wrapped in TransactionRuntimeException so this getter
     * needs no throws clause; other methods here do the same.
     */
    public Collection<AgentKey> getChildrenAgentKeySet() {
    	try {
            return metaInfo.getChildrenAgentKeySet();
    	} catch (TransactionException e) {
    		throw new TransactionRuntimeException(e);
    	}
    }
	
	public AgentKey getRootAgentKey() {
		return metaInfo.getRootAgentKey();
	}
	
	public AgentTypeMetaInfo getAgentTypeMetaInfo() {
		return typeMetaInfo;
	}
	
	/**
	 * Service agents can never be disposed of. Removal runs inside this agent's own transaction.
	 */
	public void dispose() {
		if (typeMetaInfo.isService()) throw new IllegalStateException("Service agent cannot be disposed of: " + getType());
		try {
		    cache.removeAgent(getAgentKey(), transaction);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	/**
	 * True when the other agent is a service agent or has the same root key as this agent. False
	 * when the cache holds no metadata for the key.
	 */
	public boolean isSameGroup(AgentKey key) {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		try {
		    AgentMetaInfo kinfo = cache.getAgentMetaInfo(key, tx);
		    if (kinfo == null)
			    return false;
	
		    AgentTypeMetaInfo kTypeMetaInfo = container.getAgentTypeMetaInfo(kinfo.getType());
		    if (kTypeMetaInfo.isService()) return true;
		    return metaInfo.getRootAgentKey().equals(kinfo.getRootAgentKey());
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	public final Transaction getTransaction() {
		return transaction;
	}
	
	/**
	 * @return a reply message if necessary
	 */
	public final Message onMessage(Message msg, MessageListener listener) 
	    throws TransactionException, AgentHandlerException {
		// The order is delegation, then handler lookup, then locking the master record, then the
		// handler. This agent's key is recorded on the transaction before any of it.
		TransactionImpl tx = (TransactionImpl)getTransaction();
		tx.addAgentKeys(getAgentKey());
    	String packageName = msg.getPackageName();
		String agentType = getType();
		
		// Delegation is checked first, so a delegated message is forwarded and this agent's
		// handler never runs.
		if (typeMetaInfo.isDelegatable(packageName)) {
			AgentKey delegated = getDelegatedAgentKey(packageName, msg.getType());
			if (delegated != null) {
				return forward(delegated, msg, listener);
			}
		}
		
		AgentHandler handler = typeMetaInfo.getAgentMessageHandler(packageName, agentType, this, msg);
	    // A missing handler is not an error: a warning is logged, the listener hears notDelivered,
	    // and null is returned.
	    if (handler == null) {
    		Log.warning(((TransactionImpl)getTransaction()).getPartitionID(), "CET00001W", COMPONENT, "onMessage", 
    				new Object[]{packageName, msg.getType(), getType(), getAgentKey()});
    		
    		if (listener != null)
    			listener.notDelivered(msg, getPlace(packageName), tx);
			
    		return null;
	    }
	    
	    // The root record is read for update before the handler runs. If it is missing, the
	    // listener is told first and then InvalidAgentException is thrown.
	    Record rec = getForUpdate(); // get the agent master(root) record
	    if (rec == null) {
    		if (listener != null)
    			listener.notDelivered(msg, getPlace(packageName), tx);
    		
	    	throw new InvalidAgentException("no agent master record was found:" + getAgentKey() + " " + msg);
	    }
	    
    	handler.setAgent(this, msg, agentType, rec);
		MessageReply msgReply = ((MessageImpl)msg).getMessageReply();
    	
    	Message reply = null;
		try {
    	    reply = handler.onMessage(msg);
    	    if (reply != null) {
    	    	((MessageImpl) reply).setReceiverAgentKey(msg.getSenderAgentKey());
    	    }
    	    
    	    // With a MessageReply holder, any reply is stored in the holder and this method
    	    // returns null. Without one, the reply is returned only when the message has a sender.
    	    if (msgReply != null) {
    	    	// set reply to MessageReply
    	    	if (reply != null || !msg.isNotReply()) {
        	    	msgReply.setReplyMessage(reply);
        	    	reply = null;
    	    	} else {
        	    	if (msg.getSenderAgentKey() == null) {
        	    		reply = null;
        	    	}
    	    	}
    	    } else {
	    	    if (msg.getSenderAgentKey() == null) {
		    		reply = null;
		    	}
    	    }
		} catch (Throwable e) {
    		e.printStackTrace();
			AgentHandlerException ae = new AgentHandlerException(e);
    		throw ae;
		}
				
		if (listener != null)
			listener.executed(msg, getPlace(packageName), tx);
		
		return reply;
	}
	
	MessageFactory getMessageFactory() {
		return container.getMessageFactory();
	}
	
	Record getForUpdate() throws TransactionException {
		return cache.getAgentRecordForUpdate(this);
	}
	
	void post(Message msg) {
		post(msg, null);
	}
	
	/**
	 * Receivers come from the container; a null result sends nothing. Same-group receivers go on
	 * the transaction queue, and all others go through putMessage.
	 */
	void post(Message msg, MessageListener listener) {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		tx.checkStatus();
		((MessageImpl) msg).setSenderAgentKey(metaInfo.getAgentKey());
		
		Collection<AgentKey> col = container.resolve(msg, tx);
		if (col == null)
			return;
		
		for (AgentKey k : col) {
			if (isSameGroup(k)) {
				TxQueue queue = tx.getQueue();
			    queue.put(new QueueEntry(getAgentKey(), k, msg, listener));
			} else {
			    tx.putMessage(new QueueEntry(getAgentKey(), k, msg, listener));
			}
		}
	}
	
	void post(AgentKey destination, Message msg) {
		post(destination, msg, null);
	}
	
	void post(AgentKey destination, Message msg, MessageListener listener) {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		tx.checkStatus();
		if (!((MessageImpl) msg).validate()) {
		    throw new IllegalArgumentException("Invalid message: " + msg.getPackageName() + "/" + msg.getType());
		}
		((MessageImpl) msg).setCommunicationType(CommunicationType.ONEWAY);
	    ((MessageImpl) msg).setSenderAgentKey(metaInfo.getAgentKey());
		
	    if (isSameGroup(destination)) {
		    ((MessageImpl) msg).setReceiverAgentKey(destination);
		    TxQueue queue = tx.getQueue();
		    queue.put(new QueueEntry(getAgentKey(), destination, msg, listener));
	    } else {
	    	tx.putMessage(new QueueEntry(getAgentKey(), destination, msg, listener));
	    }
	}
	
	Message send(AgentKey destination, Message msg) throws AgentNotFoundException, TransactionException, AgentHandlerException {
		return send(destination, msg, null);
	}
	
	/**
	 * Request-reply works only inside the same group. AgentNotFoundException is thrown before the
	 * sender key is stamped.
	 */
	Message send(AgentKey destination, Message msg, MessageListener listener) throws AgentNotFoundException,
	    TransactionException, AgentHandlerException {
		getTransaction().checkStatus();
		if (!((MessageImpl) msg).validate()) {
		    throw new IllegalArgumentException("Invalid message: " + msg.getPackageName() + "/" + msg.getType());
		}
				
		((MessageImpl) msg).setCommunicationType(CommunicationType.REQUESTREPLY);
		if (!isSameGroup(destination))
			throw new AgentNotFoundException("No agent found in the same group as agent " + getAgentKey(), destination);

	    ((MessageImpl) msg).setSenderAgentKey(metaInfo.getAgentKey());
	    return container.send(destination, msg, listener, getTransaction());
	}
	
	/**
	 * Unlike post, there is no checkStatus call here, so this also runs on a rolled-back
	 * transaction.
	 */
	void postWithNewTransacion(Message msg, MessageListener listener) {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		if (!((MessageImpl) msg).validate()) {
		    throw new IllegalArgumentException("Invalid message: " + msg.getPackageName() + "/" + msg.getType());
		}
		((MessageImpl) msg).setCommunicationType(CommunicationType.MULTICAST);
	    ((MessageImpl) msg).setSenderAgentKey(metaInfo.getAgentKey());
		Collection<AgentKey> col = container.resolve(msg, tx);
		if (col == null)
			return;
		
		Iterator<AgentKey> it = col.iterator();
		// On rollback each receiver is posted at once through the container, because queuing on a
		// rolled-back transaction would not deliver.
		if (tx.isRollback()) {
			while (it.hasNext()) {
				AgentKey k = it.next();
                container.postWithNewTransaction(getAgentKey(), k, msg, listener);
			}
		} else {
		    while (it.hasNext()) {
			    AgentKey k = it.next();
			    tx.putMessage(new QueueEntry(getAgentKey(), k, msg, listener));
		    }
		}
	}

	void postWithNewTransacion(AgentKey destination, Message msg) {
		postWithNewTransacion(destination, msg, null);
	}
	
	void postWithNewTransacion(AgentKey destination, Message msg, MessageListener listener) {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		if (!((MessageImpl) msg).validate()) {
		    throw new IllegalArgumentException("Invalid message: " + msg.getPackageName() + "/" + msg.getType());
		}
		((MessageImpl) msg).setCommunicationType(CommunicationType.ONEWAY);
	    ((MessageImpl) msg).setSenderAgentKey(metaInfo.getAgentKey());
	    ((MessageImpl) msg).setReceiverAgentKey(destination);
	    
	    if (tx.isRollback()) {
	    	container.postWithNewTransaction(getAgentKey(), destination, msg, listener);
	    } else {
	    	tx.putMessage(new QueueEntry(getAgentKey(), destination, msg, listener));
	    }
	}
	
	/**
	 * Only same-group targets are allowed. Request-reply messages are sent synchronously and the
	 * reply is returned; all others are queued and null is returned.
	 */
	Message forward(AgentKey destination, Message msg, MessageListener listener) throws TransactionException, AgentHandlerException {
		TransactionImpl tx = (TransactionImpl)getTransaction();
		tx.checkStatus();
		if (!isSameGroup(destination))
			throw new IllegalArgumentException("Cannot forward message to the agent in different group");
		
		if (msg.getCommunicationType() != CommunicationType.REQUESTREPLY) {
		    ((MessageImpl) msg).setReceiverAgentKey(destination);
		    TxQueue queue = tx.getQueue();
		    queue.put(new QueueEntry(getAgentKey(), destination, msg, listener));
		    return null;
		} else {
			return container.send(destination, msg, listener, getTransaction());
		}
	}
	
	/**
	 * Unknown and service types are rejected. This agent is handed to the container, which
	 * createIndependentAgent does not do.
	 */
	void createAgent(AgentKey key, String agentType, Object[] args) {
		AgentTypeMetaInfo atmi = container.getAgentTypeMetaInfo(agentType);
		if (atmi == null)
			throw new IllegalArgumentException("Unknown agent type: " + agentType);
		
		if (atmi.isService())
			throw new IllegalArgumentException("Service agent: " + agentType);
		
		try {
		    container.createAgent(this, key, agentType, args);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	void createIndependentAgent(AgentKey key, String agentType, Object[] args) {
		AgentTypeMetaInfo atmi = container.getAgentTypeMetaInfo(agentType);
		if (atmi == null)
			throw new IllegalArgumentException("Unknown agent type: " + agentType);
		
		if (atmi.isService())
			throw new IllegalArgumentException("Service agent: " + agentType);
		
		try {
		    container.createIndependentAgent(key, agentType, args, getTransaction());
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	boolean exists(AgentKey key, Transaction tx) throws TransactionException {
		return container.exists(key, tx);
	}
	
	boolean existsAgentRecord(AgentKey key, String agentType, Transaction tx) throws TransactionException {
		return container.existsAgentRecord(key, agentType, tx);
	}
	
	boolean existsRecord(Object key, String recordType, Transaction tx) throws TransactionException {
		return container.existsRecord(key, recordType, tx);
	}
	
	/**
	 * Only a direct child accepts a delegation. onMessage later uses it to forward messages of
	 * this package and type.
	 */
	void delegateToChild(AgentKey child, String packageName, String messageType) {
		if (!metaInfo.isParentOf(child)) {
			throw new IllegalArgumentException("Not the child agent of " + getAgentKey() + ": " + child);
		}
		try {
		    cache.delegateMessage(getAgentKey(), child, packageName, messageType, transaction);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	void delegateFromParent(AgentKey parent, String packageName, String messageType) {
		if (!metaInfo.isChildOf(parent)) {
			throw new IllegalArgumentException("Not the parent agent of " + getAgentKey() + ": " + parent);
		}
		try {
		    cache.delegateMessage(parent, getAgentKey(), packageName, messageType, transaction);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	/**
	 * Null means no delegation exists, and onMessage then handles the message itself.
	 */
	AgentKey getDelegatedAgentKey(String packageName, String messageType) {
		try {
		    return cache.getDelegatedAgentKey(getAgentKey(), packageName, messageType, transaction);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}
	
	Place getPlace(String packageName) {
		return container.getPlace(packageName);
	}
	
	/**
	 * Only service agents may obtain a service context.
	 */
	ServiceContext getServiceContext(String packageName, String name) {
		if (!typeMetaInfo.isService())
			throw new IllegalStateException("Service context can be used by a service agent:" + getAgentKey());
		
		AgentKey key = getAgentKey();
		return container.getServiceContext(key, packageName, name);
    }
}
