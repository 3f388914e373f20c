/*
 * Installs a DESEncriptorFactory as the EntityEncriptorFactory the first time start, regionChanged
 * or roleChanged is called. The started flag makes any later call of those three return without
 * replacing it. The other lifecycle callbacks do nothing.
 */
package com.ibm.agent.exa.des;

import com.ibm.agent.exa.spi.EntityEncriptorFactory;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

public class DESEncriptExtension implements Extension {

	/**
	 * Set by whichever of the three callbacks runs first, and never reset, not even by shutdown.
	 */
	boolean started = false;

	@Override
	public void initialize( String serverTypeName, Properties params )
			throws Exception
	{
	}

	@Override
	public void primaryChanged()
			throws Exception
	{
	}

	@Override
	public void regionChanged( int serverRole, String regionName )
			throws Exception
	{
		if( started ) return;
		started = true;
		EntityEncriptorFactory.setFactory(new DESEncriptorFactory());
	}

	@Override
	public void roleChanged( int serverRole )
			throws Exception
	{
		if( started ) return;
		started = true;
		EntityEncriptorFactory.setFactory(new DESEncriptorFactory());
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void start( int serverRole, String regionName )
			throws Exception
	{
		if( started ) return;
		started = true;
		EntityEncriptorFactory.setFactory(new DESEncriptorFactory());
	}

}
