package com.ibm.agent.objectgrid.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.config.XMLConfig;
import com.ibm.agent.impl.Command;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.manager.AgentHandlerFactory;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.AgentServerEventHandler;
import com.ibm.agent.manager.ApplicationPlugin;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.MessageEntry;
import com.ibm.agent.manager.QueueManager;
import com.ibm.agent.manager.TransactionCallback;
import com.ibm.agent.objectcache.og.AgentServerBoot;
import com.ibm.agent.objectcache.og.ExecutionThread;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.agent.objectgrid.AgentServerException;
import com.ibm.agent.objectgrid.Ticket;
import com.ibm.agent.qm.StandardQueueManager;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.util.Set;

/**
 * This class is the implementation class of the AgentServer.
 * 
 * 
 */
public class AgentServerImpl extends AgentServer {

	final private static String COMPONENT = AgentServerImpl.class.getName();

	/** instance */
	final public static AgentServerImpl agentServer = new AgentServerImpl();

	/**
	 * stop0 polls the thread count every THREAD_STOP_INTERVAL for up to this long: about 20 polls
	 * of 500 ms in 10 s.
	 */
	static final long EXECUTOR_STOP_WAIT_TIME = 10000;
	static final long THREAD_STOP_INTERVAL = 500;
	static final long THREAD_STOP_MAX_WAIT = 10000;
	/**
	 * 0 or less selects the single-attempt lookup. The interval is the sleep in milliseconds after
	 * each failed attempt.
	 */
	static int GET_AGENTMANAGER_RETRY = 0;
	static long GET_AGENTMANAGER_INTERVAL = 1000;

	/**
	 * Sets number of threads used by the AgentServer.
	 * 
	 * @param number
	 *            number of threads
	 */
	static public void setThreadNumber(int number) {
		agentServer.setThreadNumber0(number);
	}

	/**
	 * Returns the configured value of threads.
	 * 
	 * @return Value of threads
	 */
	static public int getThreadNumber() {
		return agentServer.getThreadNumber0();
	}

	/**
	 * Loads classes.
	 * 
	 * @exception ClassNotFoundException
	 *                Class not found error
	 */
	static public void loadClasses() throws ClassNotFoundException {
		Set<String> classNames = XMLConfig.getAgentHandlerClasses();
		agentServer.loadClasses0(classNames);
	}

	static public void setDataSourcePool(DataSourcePool dsPool) {
		agentServer.setDataSoucePool0(dsPool);
	}

	static public DataSourcePool getDataSourcePool() {
		return agentServer.getDataSourcePool0();
	}

	static public void setGetAgentManagerRetry(int i) {
		agentServer.setGetAgentManagerRetry0(i);
	}

	static public void setGetAgentManagerInterval(long t) {
		agentServer.setGetAgentManagerInterval0(t);
	}

	static public void warning(String component, String msg, int pid) {
		AgentServerEventHandler handler = AgentServer
				.getAgentServerEventHandler();
		if (handler != null) {
			handler.warning(component, msg, pid);
		}
	}

	static public void error(String component, String msg, int pid) {
		AgentServerEventHandler handler = AgentServer
				.getAgentServerEventHandler();
		if (handler != null) {
			handler.error(component, msg, pid);
		}
	}

	/**
	 * Unlike warning and error, a missing handler ends the JVM with status -1.
	 */
	static public void fatal(String component, String msg, int pid) {
		AgentServerEventHandler handler = AgentServer
				.getAgentServerEventHandler();
		if (handler != null) {
			handler.fatal(component, msg, pid);
		} else {
			// no handler registered: terminate the process
			System.exit(-1);
		}
	}

	/**
	 * Sets the retry number to get AgentManager during Agent method call.
	 * 
	 * @param i
	 */
	public void setGetAgentManagerRetry0(int i) {
		GET_AGENTMANAGER_RETRY = i;
	}

	/**
	 * Sets the retry interval to get AgentManager during Agent method call.
	 * 
	 * @param t
	 */
	public void setGetAgentManagerInterval0(long t) {
		GET_AGENTMANAGER_INTERVAL = t;
	}

	public void setDataSoucePool0(DataSourcePool dsPool) {
		this.dsPool = dsPool;
	}

	public DataSourcePool getDataSourcePool0() {
		return dsPool;
	}

	/**
	 * Sets TransationCallback, which can be used by Agent developers to
	 * coordinate a transaction and other resources.
	 * 
	 * @param txCallback
	 *            TransationCallback to be used
	 */

	public void setTransactionCallback0(TransactionCallback txCallback) {
		this.txCallback = txCallback;
	}

	/**
	 * Returns TransationCallback.
	 * 
	 * @return TransactionCallback
	 */
	public TransactionCallback getTransactionCallback0() {
		return txCallback;
	}

	/**
	 * Returns whether the environment type is J2EE, which accepts a late
	 * binding.
	 * 
	 * @return true when the environment type is J2EE
	 */
	public boolean isLateBinding0() {
		return (environmentType == J2EE);
	}

	/**
	 * Sets number of threads used by the AgentServer. To modify the number,
	 * this method must be called before the AgentServer starts.
	 * 
	 * @param number
	 *            number of threads
	 */
	public synchronized void setThreadNumber0(int number) {
		// Ignored while executor threads exist. stop0 clears executor, so a new value takes effect
		// on the next start.
		if (executor == null) {
			thread = number;
		}
	}

	/**
	 * Returns number of threads.
	 * 
	 * @return number of threads
	 */
	public int getThreadNumber0() {
		return thread;
	}

	/**
	 * Returns the AgentManager configured on the external caching service
	 * ObjectGrid instance.
	 * 
	 * @param og
	 *            The external caching service ObjectGrid instance
	 * @return AgentManager
	 */
	public AgentManager getAgentManager0(ObjectGrid og) {
		if (GET_AGENTMANAGER_RETRY > 0) {
			return getAgentManagerWithRetry0(og);
		} else {
			return getAgentManagerNoRetry(og);
		}
	}

	/**
	 * Returns null when the session or boot lookup fails or no boot exists. Throws
	 * IllegalStateException when the manager is not opened.
	 */
	AgentManager getAgentManagerNoRetry(ObjectGrid og) {
		AgentServerBoot boot = null;
		try {
			boot = AgentServerBoot.getAgentServerBoot(og.getSession());
		} catch (TransactionCallbackException e) {
			Log.error("CET00068E", COMPONENT, "getAgentManagerNoRetry",
					new Object[] { e.getMessage() });
			e.printStackTrace();
			return null;
		} catch (ObjectGridException e) {
			Log.error("CET00068E", COMPONENT, "getAgentManagerNoRetry",
					new Object[] { e.getMessage() });
			e.printStackTrace();
			return null;
		}
		if (boot == null) {
			Log.error("CET00069E", COMPONENT, "getAgentManagerNoRetry");
			return null;
		} else {
			AgentManager manager = boot.getAgentManager();

			if (!manager.isOpened()) {
				throw new IllegalStateException("AgentManager is not opened");
			}

			return manager;
		}
	}

	public AgentManager getAgentManagerWithRetry0(ObjectGrid og) {
		// Only the not-opened IllegalStateException is retried, and a null result returns at once.
		// With retry 3 and interval 1000, that is up to 3 attempts and about 3 s of sleep before
		// giving up. An interrupt is printed and the loop goes on.
		for (int i = 0; i < GET_AGENTMANAGER_RETRY; i++) {
			try {
				return getAgentManagerNoRetry(og);
			} catch (IllegalStateException e) {
				try {
					Thread.sleep(GET_AGENTMANAGER_INTERVAL);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		throw new IllegalStateException("failed to obtain AgentServer");
	}

	/**
	 * Sets the application plugin to enable application lifecycle hook.
	 * 
	 * @param plugin
	 *            Application plugin
	 */
	public synchronized void setApplicationPlugin0(ApplicationPlugin plugin) {
		// With a running server the new plugin is started at once with the active ticket.
		applicationPlugin = plugin;
		if (isActive() && applicationPlugin != null) {
			applicationPlugin.startApplication(ticket);
			try {
				loadClasses();
			} catch (ClassNotFoundException e) {
				Log.warning("CET00037W", COMPONENT, "setApplicationPlugin0", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets AgentHandlerFactory.
	 * 
	 * @param factory
	 *            AgentHandlerFactory
	 * @exception AgentServerException
	 *                An failure is occurred.
	 */
	public void setAgentHandlerFactory0(AgentHandlerFactory factory)
			throws AgentServerException {
		if (!isLateBinding()) {
			Log.error("CET00070E", COMPONENT, "setAgentHandlerFactory0");
			throw new AgentServerException("Environment is not J2EE");
		}
		// The lock keeps the factory swap and the reload from interleaving with loadClasses0.
		synchronized (agentHandlerLock) {
			this.agentHandlerFactory = factory;
			Set<String> classNames = getAgentHandlerClasses0();
			if (classNames != null) {
				try {
					loadClasses0(classNames);
				} catch (ClassNotFoundException e) {
					throw new AgentServerException(e.getMessage());
				}
			}
		}
		Log.info("CET00116I", COMPONENT, "setAgentHandlerFactory0");
	}

	/**
	 * Returns the QueueManager, which is used by ExecutionThread. By default,
	 * StandardQueueManager is set.
	 * 
	 * @return QueueManager
	 */
	public QueueManager getQueueManager0() {
		return queueManager;
	}

	/**
	 * Returns an AgentHandlerFactory, which is set as default value.
	 * 
	 * @return AgentHandlerFactory
	 */
	public AgentHandlerFactory getAgentHandlerFactory0() {
		return agentHandlerFactory;
	}

	/**
	 * Loads the given classes through the current AgentHandlerFactory.
	 * 
	 * @param classNames
	 * @exception ClassNotFoundException
	 *                Class not found error
	 */
	public void loadClasses0(Set<String> classNames)
			throws ClassNotFoundException {
		synchronized (agentHandlerLock) {
			// With no factory set, loading is skipped without error.
			if (agentHandlerFactory != null) {
				agentHandlerFactory.loadClasses(classNames);
			}
		}
	}

	/**
	 * Returns the set of AgentHandler class names specified as configuration
	 * 
	 * @return Set of AgentHandler class names
	 */
	public Set<String> getAgentHandlerClasses0() {
		return XMLConfig.getAgentHandlerClasses();
	}

	/** start queue manager and executor */
	public synchronized void start0(Ticket t) {
		// A second start while running is ignored, and the active ticket is kept.
		if (isActive()) {
			return;
		}
		// Set before the plugin starts, so startApplication receives this ticket and stop0
		// compares against it.
		ticket = t;
		queueManager.prepare();

		// With a plugin set, no ExecutionThreads are created here and the thread number is not
		// used.
		if (applicationPlugin != null) {
			applicationPlugin.startApplication(ticket);
			try {
				loadClasses();
			} catch (ClassNotFoundException e) {
				Log.warning("CET00037W", COMPONENT, "start0", e);
				e.printStackTrace();
			}
		} else {
			try {
				loadClasses();
			} catch (ClassNotFoundException e) {
				Log.warning("CET00037W", COMPONENT, "start0", e);
				e.printStackTrace();
			}
			executor = new ExecutionThread[thread];
			for (int i = 0; i < executor.length; i++) {
				executor[i] = new ExecutionThread();
				if (classLoader != null) {
					executor[i].setContextClassLoader(classLoader);
				}
				// Daemon threads do not keep the JVM alive on their own.
				executor[i].setDaemon(true);
				executor[i].start();
			}
			Log.info("CET00117I", COMPONENT, "start0", thread);
		}
	}

	/** stop queue manager and executor */
	public synchronized void stop0(Ticket t) throws AgentServerException {
		// check state
		if (!isActive()) {
			return;
		}

		// An equal time passes, so a ticket from the same millisecond can stop.
		if (t.getTime() < ticket.getTime()) {
			return;
		}

		// stop queue manager first.
		try {
			Log.info("CET00118I", COMPONENT, "stop");
			// The loop below only waits. It relies on each thread calling threadStopped after the
			// queue stops.
			queueManager.stop();
			// Cleared so setThreadNumber0 is accepted again before the next start.
			executor = null;
			long enter = System.currentTimeMillis();
			// wait until all ExecutionThread stops
			do {
				synchronized (threadCountLock) {
					// all threads stopped
					if (threadCount == 0) {
						// Returning here still runs the finally block.
						return;
					}
				}
				try {
					Thread.sleep(THREAD_STOP_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
					throw new AgentServerException(e.getMessage());
				}
			} while (System.currentTimeMillis() <= enter
					+ EXECUTOR_STOP_WAIT_TIME);
			Log.warning("CET00071W", COMPONENT, "stop0");
			throw new AgentServerException("failed to stop all threads");
		} finally {
			// Runs on success, timeout and interrupt alike. The server becomes inactive and the
			// plugin is told it stopped, even if threads are still running.
			ticket = null;
			if (applicationPlugin != null) {
				applicationPlugin.stoppedApplication();
			}
			Log.info("CET00119I", COMPONENT, "stop0");
		}
	}

	/**
	 * Returns whether AgentServer has been started.
	 * 
	 * @return true when AgentServer has been started
	 */
	public boolean isActive() {
		return (ticket != null);
	}

	/** Increments the thread counter. Called at start */
	public void threadStarted0() {
		synchronized (threadCountLock) {
			threadCount++;
		}
		// The count is read outside the lock, so the logged value may already include another
		// thread's change.
		Log.info("CET00120I", COMPONENT, "threadStarted0", threadCount);
	}

	/** Decrements the thread counter. Called at exit */
	public void threadStopped0() {
		synchronized (threadCountLock) {
			threadCount--;
		}
		Log.info("CET00120I", COMPONENT, "threadStopped0", threadCount);
	}

	/** Set the environment type. */
	public void setEnvironmentType0(int type) {
		environmentType = type;
	}

	/** Get the environment type. */
	public int getEnvironmentType0() {
		return environmentType;
	}

	/**
	 * Takes one message from the queue and processes it. Returns true when a
	 * message was processed successfully.
	 */
	public boolean doNext0() {
		MessageEntry m;
		m = queueManager.getMessage();
		// Null means nothing was queued. The method then returns false.
		if (m != null) {
			try {
				// A message that is not a MessageImpl throws ClassCastException, which ends in the
				// catch below.
				AgentManager manager = ((MessageImpl) m.getMessage())
						.getAgentManager();
				MessageImpl msg = (MessageImpl) m.getMessage();
				if (msg.isCommand()) {
					Command com = (Command) msg;
					com.execute();
					com.done();
				} else {
					manager.invokeAgent(m.getDestination(), m.getMessage(),
							m.getListener());
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Sets AgentServerEventHandler.
	 * 
	 * @param handler
	 */
	public void setAgentServerEventHandler0(AgentServerEventHandler handler) {
		agentServerEventHandler = handler;
	}

	/**
	 * Returns AgentServerEventHandler
	 * 
	 * @return AgentServerEventHandler
	 */
	public AgentServerEventHandler getAgentServerEventHandler0() {
		return agentServerEventHandler;
	}

	// members
	private int environmentType = J2SE;
	private ApplicationPlugin applicationPlugin = null;
	private AgentHandlerFactory agentHandlerFactory = new J2EEDefaultAgentHandlerFactory();
	private Object agentHandlerLock = new Object();
	private StandardQueueManager queueManager = new StandardQueueManager();
	/**
	 * Default pool size, used when start0 creates threads without a plugin.
	 */
	private int thread = 10;
	private ExecutionThread[] executor = null;
	private ClassLoader classLoader = null;
	private Object threadCountLock = new Object();
	private int threadCount = 0;
	private Ticket ticket = null;
	private DataSourcePool dsPool = null;
	private TransactionCallback txCallback = null;
	private AgentServerEventHandler agentServerEventHandler = null;
}
