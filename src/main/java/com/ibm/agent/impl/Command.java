package com.ibm.agent.impl;

import com.ibm.agent.manager.AgentManager;

/**
 * A message that an execution thread runs itself, in place of delivering it to an agent. The
 * thread calls execute and then done; a poster may wait for that with waitForExecution.
 */
public abstract class Command extends MessageImpl {
	private boolean done = false;

	public Command(AgentManager manager) {
		super(manager);
	}

	@Override
	public boolean isCommand() {
		return true;
	}

	public abstract void execute();

	public synchronized void done() {
		done = true;
		notifyAll();
	}

	public synchronized void waitForExecution() throws InterruptedException {
		while (!done) {
			wait();
		}
	}
}
