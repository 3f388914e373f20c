/*
 * Marker interface with no methods.
 */
package com.ibm.agent.objectcache;

public interface ObjectCacheHelper {

}
