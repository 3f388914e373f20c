/*
 * Maps host names to bind names read from a whitespace-separated text file. getBindName tries the
 * given name first, then the resolved host name, the canonical name and the numeric address, and
 * returns null when none of them is in the table.
 */
package com.ibm.agent.exa.replicate.accelerator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.HashMap;

class HostNameResolver {
	
	HashMap<String, String> hosts = new HashMap<String, String>();
	
	HostNameResolver(String fileName) throws Exception {
		
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				
				// The check runs before trimming, so only a "#" in the first column marks a
				// comment line.
				if (line.startsWith("#")) continue;
				
				line = line.trim();
				int i = line.split("\\s")[0].length();
				if (i >= line.length()) continue;  // bad line
				
				String hostName = line.substring(0, i);
				String bindName = line.substring(i + 1).trim();
				
				hosts.put(hostName, bindName);
			}
		} finally {
			if (fr != null) {
				try { fr.close(); } catch (Exception e) { }
			}
		}
	}

	String getBindName(String host) throws Exception {
		String bindHost = null;

		bindHost = hosts.get(host);
		if (bindHost != null) {
			return bindHost;
		}
		
		// An unresolvable name throws UnknownHostException here instead of returning null.
		InetAddress addr = InetAddress.getByName(host);
		bindHost = hosts.get(addr.getHostName());
		if (bindHost != null) {
			return bindHost;
		}

		bindHost = hosts.get(addr.getCanonicalHostName());
		if (bindHost != null) {
			return bindHost;
		}
		
		bindHost = hosts.get(addr.getHostAddress());
		return bindHost;
	}
	
	String getBindName() throws Exception {
		InetAddress addr = InetAddress.getLocalHost();
		return getBindName(addr.getHostName());
	}
}
