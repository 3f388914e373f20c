package com.ibm.agent.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives ids unique in this process, growing by one each call. One instance may be shared by many
 * threads.
 */
public class IDGen {
	AtomicLong id = new AtomicLong();

	public long getID() {
		return id.incrementAndGet();
	}
}
