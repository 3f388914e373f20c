package com.ibm.agent.impl;

import java.util.LinkedList;

/**
 * First-in first-out queue of the messages one transaction delivers to agents of the same group.
 * It is used by the thread running the transaction only, and get never blocks.
 */
public class TxQueue {
	private final LinkedList<QueueEntry> entries = new LinkedList<QueueEntry>();

	public TxQueue() {
	}

	public void put(QueueEntry qe) {
		entries.addLast(qe);
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public QueueEntry get() {
		return entries.poll();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Drops every queued entry: nothing queued in a rolled-back transaction is delivered.
	 */
	public void rollback() {
		entries.clear();
	}
}
