/*
 * Runs queued Work on a fixed set of daemon threads that the constructor starts. put appends to a
 * FIFO list and wakes the waiting threads. Each WorkUnit loops on getWork, which waits on the
 * manager's monitor until the queue is non-empty and then removes the head. The waiting counter is
 * changed only under that same monitor, which lets put skip notifyAll when no thread is idle. A
 * null from getWork, returned after a failed wait, is ignored and the thread asks again.
 */
package com.ibm.agent.tool.solid.util.workmanager.impl;

import com.ibm.agent.tool.solid.util.workmanager.Work;
import com.ibm.agent.tool.solid.util.workmanager.WorkManager;

import java.util.LinkedList;

public class PooledWorkManagerImpl implements WorkManager {
	private final String name;
	private final int numOfThreads;

	private static class WorkUnit extends Thread {
		private final PooledWorkManagerImpl manager;
		WorkUnit(ThreadGroup g, String name, PooledWorkManagerImpl wm){
			super(g,name);
			this.manager = wm;
		}
		@Override
		public void run(){
			Work w;
			while(true){
				w = manager.getWork();
				if(w == null){
					continue;
				}
				// A runtime exception thrown by the work is reported and the thread keeps serving
				// the queue.
				try{
					w.run();
				}
				catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		}
	}
	private final LinkedList queue = new LinkedList();
	private final ThreadGroup threadGroup;
	private int waiting = 0;
	/**
	 * With numOfThreads 3 this starts threads named name[0], name[1] and name[2]; if no group is
	 * given, a new group named after the manager holds them.
	 */
	PooledWorkManagerImpl(String name, ThreadGroup tgroup, int numOfThreads){
		this.name = name;
		this.numOfThreads = numOfThreads;
		if(tgroup == null){
			threadGroup = new ThreadGroup(name);
		}
		else{
			threadGroup = tgroup;
		}
		for(int i=0; i<numOfThreads; i++){
			WorkUnit wu = new WorkUnit(threadGroup,name+"["+i+"]",this); 
			wu.setDaemon(true);
			wu.start();
		}
	}
	@Override
	public synchronized void put(Work work) {
		queue.addLast(work);
		if(waiting > 0){
			notifyAll();
		}
	}

	private synchronized Work getWork(){
		while(true){
			if(!queue.isEmpty()){
				return (Work)queue.removeFirst();
			}
			else{
				try{
					waiting++;
					wait();
					waiting --;
				}
				catch(Exception e){
					break;
				}
			}
		}
		return null;
	}
	@Override
	public String toString(){
		return "PooledWorkManagerImpl["+name+"] "+threadGroup;
	}
	@Override
	public void dump() {
		System.out.println("PooledWorkManagerImpl{");
		System.out.println("  name = "+name);
		threadGroup.list();
		System.out.println("}");
	}


}
