package com.ibm.agent.tool.solid.util.workmanager;

/**
 * This interface represents a small piece of work executed by threads of a work manager
 */
public interface Work {
	/**
	 * run() is invoked by a thread of work manager
	 */
	public void run();
}
