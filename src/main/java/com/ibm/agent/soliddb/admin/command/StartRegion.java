/*
 * Marks regions as started or stopped through RegionManager. It parses -catalog, -region and
 * -start/-stop, where the last of -start or -stop wins. Then it calls updateStarted once per
 * region name in the list.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.region.RegionManager;

/**
 * StartRegion sets regions as active or inactive. The default setting is
 * active.
 */
public class StartRegion {

	private static final String COMPONENT = StartRegion.class.getName();
	
	private static final String DEFAULT_CATALOG = "localhost:2809";
	
	public static void main(String[] args) {
		try {
			String catalog = DEFAULT_CATALOG;
			String regionNames = "<universe>";
			boolean started = true;
			for (int i=0;i<args.length;i++) {
				if (args[i].startsWith("-catalog:")) {
					int index = args[i].indexOf(":");
					// Only the text up to the first ':' is removed, so a value such as host:2809
					// keeps its port.
					catalog = args[i].substring(index + 1);
				} else if (args[i].startsWith("-region:")) {
					int index = args[i].indexOf(":");
					regionNames = args[i].substring(index + 1);
				} else if (args[i].equals("-start")) {
					started = true;
				} else if (args[i].equals("-stop")) {
					started = false;
				}
			}
			RegionManager regionManager = new RegionManager(catalog);
			// "a:b" updates region "a" and then region "b"; the default is the single name
			// "<universe>".
			for(String regionName: regionNames.split(":"))
				regionManager.updateStarted(regionName, started);
		} catch (Exception e) {
			e.printStackTrace();
			help();
		}
	}

	private static void help() {
		System.out
				.println("java "
						+ COMPONENT
						+ " [-catalog:<catalog>] [-region:<region>:<region>:...:<region>] [-stop]");
		System.out
				.println("  catalog: catalog server addresses in the format of <hostname>:<port>,<hostname>:<port>. e.g myserver.example:2809. The default is " + DEFAULT_CATALOG);
		System.out
				.println("  region: region names which will be started or stopped. The default is <universe>");
		System.out.println("  stop: stop the region instead of start");
	}
}
