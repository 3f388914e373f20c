/*
 * Abstract contract for turning a string or a byte array into encrypted bytes and back into a
 * string or bytes.
 */
package com.ibm.agent.exa.spi;

public abstract class EntityEncriptor {
  public abstract byte[] encript ( String input ) throws Exception ;
  public abstract byte[] encript ( byte[] input ) throws Exception ;
  
  public abstract String decriptToString ( byte[] encripted ) throws Exception ;
  public abstract byte[] decriptToBytes ( byte[] encripted ) throws Exception ;
}
