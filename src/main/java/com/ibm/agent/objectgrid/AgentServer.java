package com.ibm.agent.objectgrid;

import com.ibm.agent.config.Log;
import com.ibm.agent.impl.JNDIDataSourcePool;
import com.ibm.agent.manager.AgentHandlerFactory;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.AgentServerEventHandler;
import com.ibm.agent.manager.ApplicationPlugin;
import com.ibm.agent.manager.QueueManager;
import com.ibm.agent.manager.TransactionCallback;
import com.ibm.agent.objectgrid.impl.AgentServerImpl;
import com.ibm.websphere.objectgrid.ObjectGrid;

import java.util.Set;

import javax.naming.InitialContext;

/**
 * This class provides interfaces used by the ObjectCache agent server thread
 * manager.
 * 
 */
public abstract class AgentServer {
	/** Pre-defined environment type value: Java SE. */
	public final static int J2SE = 0;
	/** Pre-defined environment type value: Java EE. */
	public final static int J2EE = 1;

	/**
	 * Sets the environment type. Users should call this method at the
	 * initialization of their applications. The environment type value must be
	 * either J2SE or J2EE.
	 * 
	 * @param type
	 *            environment type
	 */
	static public void setEnvironmentType(int type) {
		// Stores the value unchecked. Only J2EE makes isLateBinding true, and any other int counts
		// as Java SE.
		AgentServerImpl.agentServer.setEnvironmentType0(type);
	}

	/**
	 * Returns the environment type.
	 * 
	 * @return environment type
	 */
	static public int getEnvironmentType() {
		return AgentServerImpl.agentServer.getEnvironmentType0();
	}

	/**
	 * Returns the configured value of threads.
	 * 
	 * @return value of threads
	 */
	static public int getThreadNumber() {
		return AgentServerImpl.agentServer.getThreadNumber0();
	}

	/**
	 * Returns whether late binding is configured.
	 * 
	 * @return true when late binding is configured
	 */
	final static public boolean isLateBinding() {
		// True only when the environment type equals J2EE. setAgentHandlerFactory requires this.
		return AgentServerImpl.agentServer.isLateBinding0();
	}

	/**
	 * Returns the AgentManager configured on the external caching service
	 * ObjectGrid instance.
	 * 
	 * @param og
	 *            external caching service ObjectGrid instance
	 * @return AgentManager
	 */
	static public AgentManager getAgentManager(ObjectGrid og) {
		return AgentServerImpl.agentServer.getAgentManager0(og);
	}

	/**
	 * Sets the AgentHandlerFactory. By default, J2EEDefaultAgentHandlerFactory
	 * is set. The configured AgentHandler classes are loaded through the new
	 * factory.
	 * 
	 * @param factory
	 *            AgentHandlerFactory to be used
	 * @exception AgentServerException
	 *                An failure is occurred
	 */
	static public void setAgentHandlerFactory(AgentHandlerFactory factory)
			throws AgentServerException {
		// Throws unless the environment type is J2EE. The configured handler classes are then
		// loaded again through the new factory.
		AgentServerImpl.agentServer.setAgentHandlerFactory0(factory);
	}

	/**
	 * Sets TransationCallback, which can be used by Agent developers to
	 * coordinate a transaction and other resources.
	 * 
	 * @param txCallback
	 *            TransationCallback to be used
	 */
	static public void setTransactionCallback(TransactionCallback txCallback) {
		AgentServerImpl.agentServer.setTransactionCallback0(txCallback);
	}

	/**
	 * Returns TransationCallback.
	 * 
	 * @return TransactionCallback
	 */
	static public TransactionCallback getTransactionCallback() {
		return AgentServerImpl.agentServer.getTransactionCallback0();
	}

	/*
	 * Sets Java Naming and Directory Interface(JNDI) InitialContext.
	 * DataSources or EJBs can be obtained from the given JNDI InitialContext.
	 * 
	 * @param context javax.naming.InitialContext to be used
	 */
	static public void setDataSourceInitialContext(InitialContext context) {
		// Each call wraps the context in a new pool, which replaces any pool set earlier.
		JNDIDataSourcePool dsPool = new JNDIDataSourcePool(context);
		AgentServerImpl.setDataSourcePool(dsPool);
		Log.info("CET00113I", COMPONENT, "setDataSourceInitialContext");
	}

	/**
	 * Returns QueueManager, which is used by ExecutionThread. By default,
	 * StandardQueueManager is set.
	 * 
	 * @return QueueManager
	 */
	static public QueueManager getQueueManager() {
		return AgentServerImpl.agentServer.getQueueManager0();
	}

	/**
	 * Returns an AgentHandlerFactory. By default,
	 * J2EEDefaultAgentHandlerFactory is set.
	 * 
	 * @return AgentHandlerFactory
	 */
	static public AgentHandlerFactory getAgentHandlerFactory() {
		return AgentServerImpl.agentServer.getAgentHandlerFactory0();
	}

	/**
	 * Returns the set of AgentHandler class names.
	 * 
	 * @return set of AgentHandler class names
	 */
	static public Set<String> getAgentHandlerClasses() {
		return AgentServerImpl.agentServer.getAgentHandlerClasses0();
	}

	/**
	 * Processes the next queued message.
	 * 
	 * @return true when a message was processed
	 */
	static public boolean doNext() {
		// False both when the queue is empty and when processing threw. The exception is printed,
		// not rethrown.
		return AgentServerImpl.agentServer.doNext0();
	}

	/**
	 * Starts the AgentServer. This method starts threads depending on
	 * configuration values.
	 * 
	 * @return Ticket used to stop the AgentServer
	 */
	static public Ticket start() {
		// The ticket is stamped with the creation time. If the server is already running, start0
		// ignores this ticket, but it is still newer than the active one, so it can stop that run.
		Ticket ticket = new Ticket();
		AgentServerImpl.agentServer.start0(ticket);
		return ticket;
	}

	/**
	 * Sets the application plugin to enable application lifecycle hook.
	 * 
	 * @param plugin
	 *            application plugin
	 */
	static public void setApplicationPlugin(ApplicationPlugin plugin) {
		// If the server is already running, the plugin's startApplication runs at once with the
		// active ticket, and the handler classes are reloaded.
		AgentServerImpl.agentServer.setApplicationPlugin0(plugin);
		Log.info("CET00114I", COMPONENT, "setApplicationPlugin", plugin);
	}

	/**
	 * Starts the AgentServer.
	 * 
	 * @param plugin
	 *            application plugin
	 * @return Ticket used to stop the AgentServer
	 * 
	 * @exception AgentServerException
	 *                An failure is occurred
	 */
	static public Ticket start(ApplicationPlugin plugin)
			throws AgentServerException {
		// On a running server this calls startApplication immediately, and the following start
		// does nothing.
		AgentServerImpl.agentServer.setApplicationPlugin0(plugin);

		return AgentServer.start();
	}

	/**
	 * Stops the AgentServer.
	 * 
	 * @param ticket
	 *            Ticket obtained by calling the start method
	 * 
	 * @exception AgentServerException
	 *                An failure is occurred
	 */
	static public void stop(Ticket ticket) throws AgentServerException {
		// Returns quietly when the server is not running. Also returns quietly when the ticket was
		// created before the one the server started with, so a stale ticket cannot stop a later
		// run.
		AgentServerImpl.agentServer.stop0(ticket);
	}

	/**
	 * Restarts the AgentServer. This is a complete restart.
	 * 
	 * @return Ticket used to stop the AgentServer
	 * @exception AgentServerException
	 *                An failure is occurred
	 */
	static public Ticket restart() throws AgentServerException {
		// One fresh ticket serves both steps. Being the newest, it passes the age check in stop.
		// If stop throws, the server is left inactive and start is not reached.
		Ticket ticket = new Ticket();
		AgentServerImpl.agentServer.stop0(ticket);
		AgentServerImpl.agentServer.start0(ticket);
		return ticket;
	}

	/**
	 * Restarts the AgentServer. This is a complete restart.
	 * 
	 * @param plugin
	 *            application plugin
	 * @return Ticket used to stop the AgentServer
	 * @exception AgentServerException
	 *                An failure is occurred
	 */
	static public Ticket restart(ApplicationPlugin plugin)
			throws AgentServerException {
		Ticket ticket = new Ticket();
		AgentServerImpl.agentServer.stop0(ticket);
		// The plugin is set only after stop, while the server is inactive. That way
		// startApplication is called once, by start0, rather than here as well.
		AgentServerImpl.agentServer.setApplicationPlugin0(plugin);
		AgentServerImpl.agentServer.start0(ticket);
		return ticket;
	}

	/**
	 * Increments the number of active threads. This method is called by
	 * ExecutionThread before it starts the execution to count the number of
	 * threads.
	 */
	static public void threadStarted() {
		// Each call must be paired with threadStopped. stop waits for the count to return to 0.
		AgentServerImpl.agentServer.threadStarted0();
	}

	/**
	 * Decrements the number of active threads. This method is called by
	 * ExecutionThread after it finishes the execution.
	 */
	static public void threadStopped() {
		AgentServerImpl.agentServer.threadStopped0();
	}

	/***
	 * Sets AgentServerEventHandler.
	 * 
	 * @param handler
	 */
	static public void setAgentServerEventHandler(
			AgentServerEventHandler handler) {
		AgentServerImpl.agentServer.setAgentServerEventHandler0(handler);
		Log.info("CET00115I", COMPONENT, "setAgentServerEventHandler", handler);
	}

	/**
	 * Gets AgentServerEventHandler
	 * 
	 * @return AgentServerEventHandler
	 */
	static public AgentServerEventHandler getAgentServerEventHandler() {
		return AgentServerImpl.agentServer.getAgentServerEventHandler0();
	}

	static final private String COMPONENT = "com.ibm.agent.objectgrid.AgentServer";
}
