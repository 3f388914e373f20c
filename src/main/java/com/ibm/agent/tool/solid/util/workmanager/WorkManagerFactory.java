package com.ibm.agent.tool.solid.util.workmanager;

/**
 * This class represents a work manager factory which selects appropriate work manager for demand
 */
public abstract class WorkManagerFactory {
	/**
	 *  the current work manager factory
	 */
	static WorkManagerFactory factory ;

	/**
	 *  set a factory to the work manager factory
	 */
	public static  void setFactory(WorkManagerFactory newFactory){
		// The factory is held statically and no default is set here.
		factory=newFactory;
	}
	/**
	 * Get defined work manager factory
	 * @return work manager factory
	 */
	public static WorkManagerFactory getFactory(){
		// Returns null until setFactory has been called.
		return factory;
	}

	/**
	 * This methods can enable the factory to print name and defined threads for WorkManager.
	 */
	public static void dumpAll(){
		// Throws NullPointerException when no factory has been set.
		factory.dump();
	}

	/**
	 * This method can get corresponding WorkManager for the name. 
	 * If the name exits, return the workManger that is corresponding to the name.
	 * If the name doesn't exist, a new WorkManager is created for the name.
	 * @param name  the WorkManager's name
	 * @return corresponding WorkManager for the name
	 */
	public abstract WorkManager getWorkManager(String name);

	/**
	 * This method can get corresponding WorkManager for the name and the defined threads number. 
	 * If the name exits, return the workManger that is corresponding to the name.
	 * If the name doesn't exist, a new WorkManager with the given number of threads is created.
	 * @param name the WorkManager's name
	 * @param numOfThreads the number of threads
	 * @return corresponding WorkManager for the name
	 */
	public abstract WorkManager getWorkManager(String name, int numOfThreads);


	/**
	 * this method prints the information of the work managers of the current factory.
	 */
	public abstract void dump();

}
