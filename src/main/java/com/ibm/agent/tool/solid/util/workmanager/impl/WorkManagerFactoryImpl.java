package com.ibm.agent.tool.solid.util.workmanager.impl;

import com.ibm.agent.tool.solid.util.workmanager.WorkManager;
import com.ibm.agent.tool.solid.util.workmanager.WorkManagerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents a work manager factory which selects appropriate work manager for demand
 *
 */
public class WorkManagerFactoryImpl extends WorkManagerFactory {
	/**
	 * Maps a name to its manager. The first request for a name fixes the manager's kind, thread
	 * count and group. Later requests return that same manager and ignore the other arguments.
	 */
	private final HashMap workManagers = new HashMap();
	private final ThreadGroup defaultThreadGroup;
	/**
	 * The constructor to create a initial workmanager factory without passing threadgroup
	 */
	public WorkManagerFactoryImpl(){
		this(null);
	}
	/**
	 * The constructor to create a initial workmanager factory passing threadgroup
	 * @param threadGroup assign WorkManagerImpl's threadGroup
	 */
	public WorkManagerFactoryImpl(ThreadGroup threadGroup){
		defaultThreadGroup = threadGroup;
	}

	@Override
	public synchronized WorkManager getWorkManager(String name) {
		return getWorkManager(name,0,null);
	}

	public synchronized WorkManager getWorkManager(String name,ThreadGroup tgroup) {
		return getWorkManager(name,0,tgroup);
	}

	@Override
	public synchronized WorkManager getWorkManager(String name, int numOfThreads) {
		return getWorkManager(name,numOfThreads,null);
	}


	public synchronized WorkManager getWorkManager(String name, int numOfThreads, ThreadGroup tgroup) {
		// For example, getWorkManager("a",4) followed by getWorkManager("a") returns the 4-thread
		// pool both times.
		WorkManager wm = (WorkManager)workManagers.get(name);
		if(wm == null){
			// A null group falls back to the factory default. If that is also null, the manager
			// creates a group named after itself.
			if(tgroup == null){
				tgroup = defaultThreadGroup;
			}
			// Zero or a negative count selects the manager that starts one thread per work item,
			// with no queue.
			if(numOfThreads <= 0){
				wm = new WorkManagerImpl(name, tgroup);
			}
			else{
				wm = new PooledWorkManagerImpl(name, tgroup, numOfThreads);
			}
			workManagers.put(name, wm);
		}
		return wm;
	}

	@Override
	public synchronized void dump() {
		System.out.println("WorkManagerFactoryImpl{");
		Set keys = workManagers.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			String n = (String)it.next();
			WorkManager wm = (WorkManager)workManagers.get(n);
			wm.dump();
		}
		System.out.println("}");
	}
}
