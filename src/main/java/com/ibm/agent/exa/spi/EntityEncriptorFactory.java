/*
 * Holds one process-wide factory for EntityEncriptor instances in a static field; getFactory
 * returns null until setFactory stores one, and each setFactory call also logs the new factory.
 */
package com.ibm.agent.exa.spi;

import com.ibm.agent.config.Log;

public abstract class EntityEncriptorFactory {
  static final String COMPONENT = EntityEncriptorFactory.class.getName();
  
  static EntityEncriptorFactory factory = null ;
  
  public abstract EntityEncriptor getInstance() throws Exception ;
  
  public static EntityEncriptorFactory getFactory() {
    return factory;
  }

  public static void setFactory(EntityEncriptorFactory factory) {
    EntityEncriptorFactory.factory = factory;
    Log.info( "EXA00270I", COMPONENT, "setFactory", factory );
  }
}
