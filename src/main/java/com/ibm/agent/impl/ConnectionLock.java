package com.ibm.agent.impl;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared by the connection managers of one transaction callback. The commits of the secondary
 * connections run one at a time between enter and exit. Once they fail fatally, the databases may
 * disagree, and accessPrimary refuses every later primary commit, so those transactions roll back.
 */
public class ConnectionLock {
	private final ReentrantLock lock = new ReentrantLock();
	private volatile boolean primaryAccessible = true;

	public ConnectionLock() {
	}

	public boolean accessPrimary() {
		return primaryAccessible;
	}

	public void enter() {
		lock.lock();
	}

	public void exit(int state) {
		try {
			if (state == JDBCConnectionManager.FATAL) {
				primaryAccessible = false;
			}
		} finally {
			lock.unlock();
		}
	}
}
