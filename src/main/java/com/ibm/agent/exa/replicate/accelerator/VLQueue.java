/*
 * Producers put entries into input under inlock, while fetch, under the queue's monitor, moves the
 * head of output into next and sets readlock. Output is refilled by swapping the two lists under
 * inlock only when it runs empty. get hands next over once, and VLQManager does not fetch again
 * until releaseReadLock.
 */
package com.ibm.agent.exa.replicate.accelerator;

import java.util.LinkedList;

/*
 * VLQueue buffers entries for a ValueLoggingListener in two lists,
 * which are swapped between input and output when the output runs empty
 */
class VLQueue {
	
	LinkedList<VLQueueEntry> queueA = new LinkedList<VLQueueEntry>();
	LinkedList<VLQueueEntry> queueB = new LinkedList<VLQueueEntry>();
	LinkedList<VLQueueEntry> input = null;
	LinkedList<VLQueueEntry> output = null;
	
	ValueLoggingListener listener;
	
	boolean waiting = false;
	Object inlock = new Object();
	boolean readlock = false;
	
	VLQueueEntry next = null;
	
	VLQueue(ValueLoggingListener l) {
		listener = l;
		input = queueA;
		output = queueB;
	}
	
	synchronized boolean isReadLocked() {
		return readlock;
	}
	
	synchronized void releaseReadLock() {
		readlock = false;
	}
	
	void put(VLQueueEntry e) {
		synchronized(inlock) {
			input.add(e);
		}
	}
		
	/**
	 * Returns null if there was no successful fetch since the last call.
	 */
	VLQueueEntry get() { // non-thread safe
		VLQueueEntry qe = next;
		next = null;
		return qe;
	}
	
	synchronized boolean fetch() {
		if (output.isEmpty()) {
			synchronized(inlock) {
				if (input.isEmpty()) {
					// Both lists are empty, so there is nothing to hand out.
					return false;
				} else {
					LinkedList<VLQueueEntry> list = output;
					output = input;
					input = list;
					
					next = output.removeFirst();
					readlock = true;
					return true;
				}
			}
		} else {
			next = output.removeFirst();
			readlock = true;
			return true;
		}
	}
}
