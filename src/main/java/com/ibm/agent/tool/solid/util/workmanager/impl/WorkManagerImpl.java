package com.ibm.agent.tool.solid.util.workmanager.impl;

import com.ibm.agent.tool.solid.util.workmanager.Work;
import com.ibm.agent.tool.solid.util.workmanager.WorkManager;

/**
 * This class represents a simple work manager. This manager doesn't enqueue any work. put() directly
 * creates a new thread to process the given work.  
 */
public class WorkManagerImpl implements WorkManager{
	private final String name;
	private final ThreadGroup threadGroup;


	/**
	 * Wraps a Work so it can be passed to a Thread.
	 */
	static class WorkUnit implements Runnable {
		Work work;
		WorkUnit(Work work){
			this.work = work;
		}
		@Override
		public void run(){
			work.run();
		}
	}
	WorkManagerImpl(String name, ThreadGroup tgroup){
		this.name = name;
		// Without a supplied group, a new group named after the manager is created, so dump lists
		// only this manager's threads.
		if(tgroup == null){
			this.threadGroup = new ThreadGroup(name);
		}
		else{
			this.threadGroup = tgroup;
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.agent.tool.solid.util.workmanager.WorkManager#put(com.ibm.agent.tool.solid.util.workmanager.Work)
	 */
	@Override
	public void put(Work work) {
		// Every put starts its own daemon thread, with no limit on how many run at once. All of
		// these threads carry the manager's name.
		Thread th = new Thread(threadGroup,new WorkUnit(work),name);
		th.setDaemon(true);
		th.start();
	}

	@Override
	public String toString(){
		return "WorkManagerImpl["+name+","+threadGroup+"]";
	}
	/* (non-Javadoc)
	 * @see com.ibm.agent.tool.solid.util.workmanager.WorkManager#dump()
	 */
	@Override
	public void dump() {
		System.out.println("WorkManagerImpl{");
		System.out.println("  name = "+name);
		threadGroup.list();
		System.out.println("}");
	}
}
