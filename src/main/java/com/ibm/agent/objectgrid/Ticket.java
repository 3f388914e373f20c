package com.ibm.agent.objectgrid;

/**
 * The Ticket is returned as a result of the start method. The ticket should be
 * passed to the stop method.
 */
public class Ticket {
	/**
	 * Creation time in milliseconds. stop0 ignores tickets older than the active one.
	 */
	long time = System.currentTimeMillis();

	public long getTime() {
		return time;
	}
}
