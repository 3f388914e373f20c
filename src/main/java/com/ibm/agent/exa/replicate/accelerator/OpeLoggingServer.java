/*
 * Accepts operation-logging connections. run opens a server socket on the region's primary-server
 * port plus OpeLoggingAccelerator.OFFSET and starts one OpeLoggingListener per accepted socket,
 * passing it the catalog's database user and password. Handler classes are registered by operation
 * type with addHandler and looked up by the listeners through getHandlerClass.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.HashMap;

public class OpeLoggingServer extends Thread {
	
	String regionName;
	Connection jdbcCon;

	/**
	 * Read from listener threads; entries added before start are visible to them, because
	 * Thread.start orders earlier writes before the started thread.
	 */
	HashMap<String, Class> handlers = new HashMap<String, Class>();
	
	public OpeLoggingServer(String regionName) {
		this.regionName = regionName;
	}
	
	public void addHandler(String operation, Class handler) {
		handlers.put(operation, handler);
	}
	
	public void run() {
		
		ServerSocket serverSock = null;
		try {
			RegionCatalog catalog = RegionCatalog.getInstance();
			RegionInfo rinfo = catalog.getRegion(regionName);
			ServerInfo sinfo = rinfo.getPrimaryServerInfo();
			
			int port = sinfo.getPort();
			serverSock = new ServerSocket(port + OpeLoggingAccelerator.OFFSET);
			
			String solidDBUser = catalog.getSolidDBUser();
			String solidDBPassword = catalog.getSolidDBPassword();
			
			System.out.println("DBAcServer was started for:" + handlers.keySet());
			
			// The loop ends only when accept or listener creation throws, after which the socket
			// is closed.
			while (true) {
				Socket sock = serverSock.accept();
				
				OpeLoggingListener listener = new OpeLoggingListener(this, sock, solidDBUser, solidDBPassword);
				listener.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (serverSock != null) {
				try {
					serverSock.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Class getHandlerClass(String operation) {
		return handlers.get(operation);
	}
}
