package com.ibm.agent.tool.solid.util.workmanager;

/**
 * This interface represents a work manager which manages threads to execute a small piece of work
 */
public interface WorkManager {
	/**
	 * put(work) enqueues work into the queue of work manager, which will be dequeued and executed by
	 * a thread of work manager.
	 * @param work designates a work to be executed  
	 */
	public void put(Work work);

	/**
	 * dump() prints information about threads of work manager
	 */
	public void dump();
}
