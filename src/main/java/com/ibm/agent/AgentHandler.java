package com.ibm.agent;

/**
 * Base class of the application's message handlers. agent.xml binds a subclass to a package, an
 * agent type and a message type; a new instance handles each message, given the agent, the message
 * and the agent's master record (updatable) by setAgent before onMessage runs. The protected
 * methods act for the agent in its transaction.
 */
public abstract class AgentHandler {
	protected Agent agent;
	protected Message msg;
	protected String agentType;
	protected Record masterRecord;

	public AgentHandler() {
	}

	public void setAgent(Agent agent, Message msg, String agentType, Record masterRecord) {
		this.agent = agent;
		this.msg = msg;
		this.agentType = agentType;
		this.masterRecord = masterRecord;
	}

	/**
	 * Handles msg; a message returned is the reply to its sender.
	 */
	public abstract Message onMessage(Message msg) throws Exception;

	protected Agent getAgent() {
		return agent;
	}

	protected Record getMasterRecord() {
		return masterRecord;
	}

	protected Transaction getTransaction() {
		return agent.getTransaction();
	}

	protected Place getPlace() {
		return agent.getPlace(msg.getPackageName());
	}

	protected Place getPlace(String packageName) {
		return agent.getPlace(packageName);
	}

	/**
	 * A message of the package of the message being handled.
	 */
	protected Message createMessage(String type) {
		return agent.getMessageFactory().getMessage(msg.getPackageName(), type);
	}

	protected MessageFactory getMessageFactory() {
		return agent.getMessageFactory();
	}

	protected void post(Message m) {
		agent.post(m);
	}

	protected void post(Message m, MessageListener listener) {
		agent.post(m, listener);
	}

	protected void post(AgentKey destination, Message m) {
		agent.post(destination, m);
	}

	protected void post(AgentKey destination, Message m, MessageListener listener) {
		agent.post(destination, m, listener);
	}

	protected Message send(AgentKey destination, Message m) throws AgentNotFoundException, TransactionException, AgentHandlerException {
		return agent.send(destination, m);
	}

	protected Message send(AgentKey destination, Message m, MessageListener listener) throws AgentNotFoundException, TransactionException, AgentHandlerException {
		return agent.send(destination, m, listener);
	}

	protected Message forward(AgentKey destination, Message m, MessageListener listener) throws TransactionException, AgentHandlerException {
		return agent.forward(destination, m, listener);
	}

	protected void postWithNewTransaction(Message m, MessageListener listener) {
		agent.postWithNewTransacion(m, listener);
	}

	protected void postWithNewTransaction(AgentKey destination, Message m) {
		agent.postWithNewTransacion(destination, m);
	}

	protected void postWithNewTransaction(AgentKey destination, Message m, MessageListener listener) {
		agent.postWithNewTransacion(destination, m, listener);
	}

	protected void createAgent(AgentKey key, String type, Object[] args) {
		agent.createAgent(key, type, args);
	}

	protected void createIndependentAgent(AgentKey key, String type, Object[] args) {
		agent.createIndependentAgent(key, type, args);
	}

	protected boolean exists(AgentKey key) throws TransactionException {
		return agent.exists(key, agent.getTransaction());
	}

	protected boolean existsAgentRecord(AgentKey key, String type) throws TransactionException {
		return agent.existsAgentRecord(key, type, agent.getTransaction());
	}

	protected boolean existsRecord(Object key, String recordType) throws TransactionException {
		return agent.existsRecord(key, recordType, agent.getTransaction());
	}

	protected void delegateToChild(AgentKey child, String packageName, String messageType) {
		agent.delegateToChild(child, packageName, messageType);
	}

	protected void delegateFromParent(AgentKey parent, String packageName, String messageType) {
		agent.delegateFromParent(parent, packageName, messageType);
	}

	protected ServiceContext getServiceContext(String name) {
		return agent.getServiceContext(msg.getPackageName(), name);
	}
}
