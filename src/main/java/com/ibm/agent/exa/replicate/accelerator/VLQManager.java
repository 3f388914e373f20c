/*
 * Gives out VLQueues round-robin. getNextQueue polls every millisecond until some queue is not
 * read-locked and fetch finds an entry, which read-locks that queue; the caller takes the entry
 * and then calls releaseQueue.
 */
package com.ibm.agent.exa.replicate.accelerator;

import java.util.ArrayList;

class VLQManager {

	ArrayList<VLQueue> queues = new ArrayList<VLQueue>();
	int currentPosition = 0;
	
	synchronized void add(VLQueue q) {
		queues.add(q);
	}
	
	synchronized void remove(VLQueue q) {
		queues.remove(q);
	}
	
	VLQueue getNextQueue() throws Exception {
		while (true) {
			VLQueue q = getNextQueue0();
			if (q != null) {
				return q;
			}
			Thread.sleep(1L);
		}
	}
	
	void releaseQueue(VLQueue q) { // release the read lock from the queue
		q.releaseReadLock();
	}
	
	private synchronized VLQueue getNextQueue0() {
		int size = queues.size();
		
		if (size == 0) {
			return null;
		}
		
		for (int i = 0; i < size; i++) {
			// Example: with 3 queues and currentPosition 2, queues 2, 0 and 1 are tried; picking 0
			// sets currentPosition to 1.
			int index = (currentPosition + i) % size;
			
			VLQueue q = queues.get(index);
			if (!q.isReadLocked() && q.fetch()) {
				currentPosition = (index + 1) % size;
				return q;
			}
		}
	
		return null;
	}
}
