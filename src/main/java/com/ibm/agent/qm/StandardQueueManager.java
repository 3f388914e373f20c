/*
 * Dispatches posted messages from three priority queues and hands out at most one non-command
 * message per root agent key at a time. post picks the queue by priority and wakes any waiters.
 * getMessage scans the high, normal and low queues in that order under the queues lock, and blocks
 * when nothing can be dispatched. A non-command message is taken only if its root key can be added
 * to the running set; otherwise the scan skips it and leaves it queued. executed removes the key
 * and wakes one flagged waiter, so the skipped messages can then be taken. stop makes every
 * blocked or later getMessage return null until prepare clears the flag.
 */
package com.ibm.agent.qm;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageListener;
import com.ibm.agent.MessagePriority;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.manager.MessageEntry;
import com.ibm.agent.manager.QueueManager;

import java.util.HashSet;

public class StandardQueueManager extends QueueManager {
	static class SimpleQueueManager {
		MessageEntryQueue queue = new MessageEntryQueue();
		StandardQueueManager qm;

		SimpleQueueManager(StandardQueueManager qm) {
			this.qm = qm;
		}

		/**
		 * Walks from the head and passes the last skipped entry to peekNextOf, so entries queued
		 * behind a busy agent are still reached. For example, with A1, A2 and B1 queued and A
		 * running, A1 and A2 are skipped and B1 is returned.
		 */
		synchronized MessageEntry getMessageEntry() {
			MessageEntry m = null;
			while (true) {
				MessageEntry me = queue.peekNextOf(m);
				if (me == null) {
					return null;
				}
				MessageImpl msg = (MessageImpl) me.getMessage();
				if (msg.isCommand()) {
					queue.get(me);
					return me;
				} else {
					AgentKey key = me.getDestination();
					String rootKey = key.getRootKey();
					boolean valid = qm.addRunningAgent(rootKey);
					if (valid) {
						queue.get(me);
						return me;
					} else {
						// already dispatched...
						m = me;
					}
				}
			}
		}

		synchronized void post(AgentKey destination, Message msg,
				MessageListener listener) {
			MessageEntryImpl me = new MessageEntryImpl(destination, msg,
					listener);
			queue.add(me);
		}

		int size() {
			return queue.size();
		}
	}

	static int HIGH = 0;
	static int NORMAL = 1;
	static int LOW = 2;
	SimpleQueueManager[] queues = null;
	boolean waiting = false;
	HashSet<String> runningAgent = new HashSet<String>();
	boolean stop = false;

	public StandardQueueManager() {
		queues = new SimpleQueueManager[3];
		for (int i = 0; i < queues.length; i++) {
			queues[i] = new SimpleQueueManager(this);
		}
	}

	// called by getMessageEntry with synchronized(queues)
	boolean addRunningAgent(String rootKey) {
		synchronized (runningAgent) {
			if (runningAgent.contains(rootKey)) {
				return false;
			}
			runningAgent.add(rootKey);
			return true;
		}
	}

	// called by executed with no synchronized(queues)
	void removeRunningAgent(String rootKey) {
		synchronized (runningAgent) {
			runningAgent.remove(rootKey);
		}

		synchronized (queues) {
			if (waiting) {
				queues.notify();
			}
		}
	}

	public void stop() {
		synchronized (queues) {
			stop = true;
			queues.notifyAll();
		}
	}

	public void prepare() {
		stop = false;
	}

	public void start() {
	}

	public MessageEntry getMessage() {
		while (true) {
			synchronized (queues) {
				if (stop) {
					return null;
				}
				for (int i = 0; i < queues.length; i++) {
					MessageEntry m = queues[i].getMessageEntry();
					if (m != null) {
						return m;
					}
				}
				// no dispatchable message in any queue
				waiting = true;
				try {
					// A wake-up does not mean a message can be taken; the loop rescans every queue
					// and waits again if none can be dispatched.
					queues.wait(); 
					if (stop) {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void post(AgentKey destination, Message msg,
			MessageListener listener) {
		SimpleQueueManager sqm = null;
		if (msg.getPriority() == MessagePriority.HIGH) {
			sqm = queues[HIGH];
		} else if (msg.getPriority() == MessagePriority.NORMAL) {
			sqm = queues[NORMAL];
		} else {
			// default, including low
			sqm = queues[LOW];
		}
		synchronized (queues) {
			sqm.post(destination, msg, listener);
			// Every waiter is woken per post; each rescans and waits again if nothing is dispatchable.
			if (waiting) {
				waiting = false;
				queues.notifyAll();
			}
		}
	}

	public void executed(AgentKey key, Message msg) {
		MessageImpl m = (MessageImpl) msg;
		if (m.isCommand()) {
			return;
		}
		removeRunningAgent(key.getRootKey());
	}
}
