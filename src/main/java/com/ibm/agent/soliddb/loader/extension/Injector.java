/*
 * Single background thread that drains a FIFO queue of LoadedData into the local database, one
 * item at a time, through SolidDBLoader.injectDB. Producers call add, which appends and wakes the
 * thread only if it is waiting. Until the loader exists and reports preloaded, the thread just
 * sleeps for a second and logs. getInjector creates and starts the thread lazily under lock.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.SolidDBLoader;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import javax.naming.NamingException;

public class Injector extends Thread {

  private static final String COMPONENT = Injector.class.getName();

  private static Injector injector = null;
  private static final Object lock = new Object();

  /**
   * The first caller creates and starts the thread; later calls return the same instance.
   */
  static Injector getInjector() {
    if(injector != null) return injector;
    synchronized(lock) {
      if(injector == null) {
        injector = new Injector();
        injector.start();
      }
    }
    return injector;
  }

  private final LinkedList<LoadedData> loadedData = new LinkedList<LoadedData>();

  private boolean blocking = false;

  private Injector() {}

  synchronized void add(final Collection<LoadedData> data) {
    for(final LoadedData d : data) {
      loadedData.add(d);
    }
    // blocking is true only while the consumer sits in wait. When it is busy it will see the new
    // items at its next isEmpty check without a notify.
    if(blocking) {
      notifyAll();
    }
  }

  /**
   * Loops around wait so a wakeup with the queue still empty waits again, then removes the oldest
   * item.
   */
  private synchronized LoadedData getLoadedData() throws InterruptedException {
    while(loadedData.isEmpty()) {
       blocking = true;
       wait();
       blocking = false;
    }
    return loadedData.removeFirst();
  }

  public void run() {
  	try{
      while(true) {
        SolidDBLoader solidDBLoader = SolidDBLoader.getSolidDBLoader();
    	if(solidDBLoader != null && solidDBLoader.preloaded()) {
          String recordType = null;
		  // An item that fails is logged and dropped, and the loop moves on to the next one.
		  try{
    	    LoadedData data = getLoadedData();
    	    solidDBLoader.injectDB(data);  
          } catch(SQLException e) {
            e.printStackTrace();
            Log.warning("CET00052W", COMPONENT, "run", new Object[]{recordType, e.getMessage()});
		  } catch(NamingException e) {
            e.printStackTrace();
            Log.warning("CET00052W", COMPONENT, "run", new Object[]{recordType, e.getMessage()});
		  } catch(RuntimeException e) {
            e.printStackTrace();
            Log.warning("CET00052W", COMPONENT, "run", new Object[]{recordType, e.getMessage()});
		  }
        } else {
          Thread.sleep(1000L);
          Log.info("CET00172I", COMPONENT, "run");
        }
      }
    } catch(final Exception e) {
      e.printStackTrace();
      Log.error("CET00023E", COMPONENT, "run");
    }
  }
}
