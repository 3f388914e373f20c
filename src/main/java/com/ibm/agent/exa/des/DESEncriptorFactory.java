/*
 * Supplies a new DESEncriptor, with its own key and ciphers, on every getInstance call.
 */
package com.ibm.agent.exa.des;

import com.ibm.agent.exa.spi.EntityEncriptor;
import com.ibm.agent.exa.spi.EntityEncriptorFactory;

public class DESEncriptorFactory extends EntityEncriptorFactory {

	 @Override
	public EntityEncriptor getInstance()
	throws Exception
	{
		return new DESEncriptor();
	}
    @Override
    public String toString() {
    	return "DESEncriptorFactory";
    }
}
