/*
 * Single callback that receives an argument array for one startup step.
 */
package com.ibm.agent.soliddb.spi;

public interface ServerBootHelper 
{
	void execute(String[] args);
}
