/*
 * Prints a marked trace line for each lifecycle callback, and at shutdown prints either a success
 * or a fail line. The result depends on the properties checked in initialize and on the state that
 * start records. Its output is meant to be found by searching for the MARK text.
 */
package com.ibm.agent.soliddb.extension.test;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

/**
 * this is CET manager plug-in for test
 */
public class TestExtension implements Extension {
	public final static String MARK = "#####";
	private final static String SUCCESS_MESSAGE = MARK + " extension test success " + MARK;
	private boolean isFail = false;
	private boolean isStart = false;
	/**
	 * Stays -1 until start records the role it was given.
	 */
	private int firstRole = -1;

	public void initialize(String serverTypeName, Properties params) throws Exception{
		System.out.println(MARK + " initialize " + MARK + " serverTypeName:"  + serverTypeName );
		// Both properties must match exactly. A missing or different value marks the test as
		// failed, but the failure is only reported at shutdown.
		if("extension".equals(params.getProperty("test")) && "bar".equals(params.getProperty("foo"))){
			System.out.println(MARK + " initialize.OK " + MARK);
		}else{
			isFail = true;
		}
	}


	public void shutdown() {
		System.out.println(MARK + " shutdown " + MARK);
		if(this.firstRole != -1 && !this.isStart){
			isFail = true;
		}
		// Prints the success line only if no earlier check set isFail.
		if(!this.isFail){
			System.out.println(SUCCESS_MESSAGE);
		}else{
			System.out.println(MARK + " fail " + MARK );
		}
	}


	public void start(int serverRole, String regionName) throws Exception{
		System.out.println(MARK + " start " + MARK + "  serverRole:" + RegionCatalog.toServerRoleName(serverRole) + ",regionName:" + regionName );
		this.firstRole = serverRole;
		this.isStart = true;
	}
	public void primaryChanged() throws Exception{
		System.out.println(MARK + " primaryChanged " + MARK);
	}

	@Override
	public void regionChanged(int serverRole, String regionName) throws Exception {
		System.out.println(MARK + " regionChanged " + MARK + "  serverRole:" + RegionCatalog.toServerRoleName(serverRole) + ",regionName" + regionName);
	}

	@Override
	public void roleChanged(int serverRole) throws Exception {
		System.out.println(MARK + " roleChanged " + MARK + "  serverRole:" + RegionCatalog.toServerRoleName(serverRole) );
	}

}
