/*
 * Serves QueueEntry objects by message priority, scanning level 0 first. Each level keeps two
 * lists: put appends to input under inlock, while get takes from output without the lock. When
 * output runs dry, get swaps the two lists under the lock. get blocks on inlock until some level
 * has an entry.
 */
package com.ibm.agent.exa.impl;

import java.util.LinkedList;

class PrioritizedQueue {
	static class IQueue {
		int priority;

		LinkedList<QueueEntry> queueA = new LinkedList<QueueEntry>();
		LinkedList<QueueEntry> queueB = new LinkedList<QueueEntry>();

		LinkedList<QueueEntry> input = null;
		LinkedList<QueueEntry> output = null;

		IQueue(int p) {
			priority = p;
			input = queueA;
			output = queueB;
		}
	}

	// indexed by message priority
	IQueue[] queues = { new IQueue(0), new IQueue(1),
			new IQueue(2) };

	/**
	 * True only while a consumer is waiting, so put calls notifyAll only then.
	 */
	boolean waiting = false;
	Object inlock = new Object();

	void put(QueueEntry e) {
		synchronized (inlock) {
			final int p = e.message.getPriority();
			final IQueue queue = queues[p];

			queue.input.add(e);

			if (waiting) {
				inlock.notifyAll();
			}
		}

	}

	QueueEntry get() {
		while (true) {
			// The first non-empty level found is returned, so a lower index wins when several
			// levels hold entries.
			for (int i = 0; i < queues.length; i++) {
				IQueue queue = queues[i];
	
				if (!queue.output.isEmpty()) {
					return queue.output.removeFirst();
				}
	
				synchronized (inlock) {
					if (!queue.input.isEmpty()) {
						// Example: output is empty and input is [a, b]; after the swap, output is
						// [a, b], a is returned, and the emptied old output becomes input.
						final LinkedList<QueueEntry> list = queue.output;
						queue.output = queue.input;
						queue.input = list;
	
						return queue.output.removeFirst();
					}
				}
			}
	
			boolean block;
			synchronized (inlock) {
				block = true;
				// Rechecks every level under the lock so that an entry put after the scan is not
				// missed before waiting.
				for (int i = 0; i < queues.length; i++) {
					if (!queues[i].output.isEmpty()) {
						block = false;
						break;
					}
	
					if (!queues[i].input.isEmpty()) {
						block = false;
						break;
					}
				}
				
				if (block) {
					waiting = true;
					try {
						inlock.wait();
					} catch (InterruptedException exp) {
						exp.printStackTrace();
					}
					waiting = false;
				}
				
			}
		}
	}
}
