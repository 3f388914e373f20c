/*
 * A single-level blocking queue using the same two-list scheme. Producers append to input under
 * inlock. get drains output without the lock and swaps the lists only when output is empty.
 */
package com.ibm.agent.exa.impl;

import java.util.LinkedList;

class Queue {
	LinkedList<QueueEntry> queueA = new LinkedList<QueueEntry>();
	LinkedList<QueueEntry> queueB = new LinkedList<QueueEntry>();
	
	LinkedList<QueueEntry> input = null;
	LinkedList<QueueEntry> output = null;
	boolean waiting = false;
	
	Object inlock = new Object();
	int priority;
	
	Queue(int p) {
		input = queueA;
		output = queueB;
		priority = p;
	}

	void put(QueueEntry e) {
		synchronized(inlock){
			input.add(e);
			if(waiting)
				inlock.notifyAll();
		}
	}
	
	QueueEntry get() {
		// Fast path: entries already in output are taken without locking.
		if(output.isEmpty()){
			synchronized(inlock) {
				// The loop rechecks after each wake-up, so get never swaps in an empty list.
				while(input.isEmpty()){
					waiting = true;
					try {
						inlock.wait();	
					}catch(InterruptedException ex) {
						ex.printStackTrace();
					}
					
					waiting = false;
				}
				
				LinkedList<QueueEntry> list = output;
				output = input;
				input = list;
				
				QueueEntry e = output.removeFirst();
				
				return e;
			}
		}else{
			QueueEntry e = output.removeFirst();
			
			return e;
		}
	}
	

}
