/*
 * Prints a summary of the region catalog as text or XML, to standard output or a file. With
 * -stable, -silent or -n, main polls the catalog until it reports stable and, when a server count
 * is given, until exactly that many servers are active. The wait gives up after a time limit.
 * While polling it prints either full summaries (-repeat) or a count of open servers. -repeat
 * without any of those options prints summaries in an endless loop. The wait limit and the two
 * poll intervals are read once from system properties when the class loads.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * ShowRegion command is for showing region related information
 */
public class ShowRegion {

	private static final String COMPONENT = ShowRegion.class.getName();

	private static final String DEFAULT_CATALOG = "localhost:2809";

    private static final String DEFAULT_FILE = "RegionCatalog";
    
    private static final String STABLE_WAIT = "ceta.config.StableWait";
    private static final long _STABLE_WAIT;
    
    private static final String STABLE_INTERVAL = "ceta.config.StableInterval";
    private static final long _STABLE_INTERVAL;
    
    private static final String REPEAT_INTERVAL = "ceta.config.RepeatInterval";
    private static final long _REPEAT_INTERVAL;
    
    /**
     * All three values are in milliseconds, with defaults of 600000, 1000 and 3000. A non-numeric
     * property makes Long.parseLong throw during class initialization.
     */
    static
    {
        String d = System.getProperty(STABLE_WAIT, "600000");
        _STABLE_WAIT = Long.parseLong(d);
        
        d = System.getProperty(STABLE_INTERVAL, "1000");
        _STABLE_INTERVAL = Long.parseLong(d);
        
        d = System.getProperty(REPEAT_INTERVAL, "3000");
        _REPEAT_INTERVAL = Long.parseLong(d);
    }
	
	
	public static void main(String[] args) {
		try {
			String catalog = DEFAULT_CATALOG;
			String file = null;
			String datetime = null;
			boolean xml = false;
			boolean stable = false;
			boolean silent = false;
			boolean repeat = false;
			int numOfServers = -1;
			// Unrecognized arguments are ignored. Flags can come in any order, because the file
			// name's extension is chosen only after the loop ends.
			for (int i=0;i<args.length;i++) {
				if (args[i].startsWith("-catalog:")) {
					int index = args[i].indexOf(":");
					catalog = args[i].substring(index + 1);
				} else if (args[i].startsWith("-file")) {
					int index = args[i].indexOf(":");
					// "-file" with no ':' or nothing after it asks for a timestamped name, for
					// example RegionCatalog-20240101120000.xml when -xml is also given.
					if(index>0 && index+1<args[i].length()) {
						file = args[i].substring(index + 1);
					}
					else {		
						datetime = new SimpleDateFormat("yyyyMMddHHmmss",
								Locale.US).format(new Date());
					}
				} else if (args[i].equals("-xml")) {
					xml = true;
				} else if (args[i].equals("-stable")) {
					stable = true;
				} else if (args[i].equals("-silent")) {
					silent = true;
					stable = true;
				} else if (args[i].equals("-repeat")) {
					repeat = true;
				} else if (args[i].startsWith("-n")) { // before returning the information, wait until "n" servers are active.
					stable = true;
					int index = args[i].indexOf(":");
					String n = args[i].substring(index + 1);
					numOfServers = Integer.parseInt(n);
				}
			}

			if (datetime != null)
				file = DEFAULT_FILE + '-' + datetime + (xml ? ".xml" : ".txt");
			RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
			long st = System.currentTimeMillis();
			if (stable) {
				while (true) {
					// The loop ends when the catalog is stable and no count was asked for, or when
					// the active count equals numOfServers exactly; a larger count keeps waiting.
					if (regionCatalog.isStable()) {
						if(numOfServers<=0)
							break;
						Collection<ServerInfo> list = regionCatalog.getAllActiveServers();
						if(list.size()==numOfServers)
							break;
					}
					long now = System.currentTimeMillis();
					// A timeout only prints an error and stops waiting, so the final summary is
					// still printed unless -silent is set.
					if (now - st > _STABLE_WAIT) {
						System.out.println("ERROR: waiting for becoming stable timed out");
						break;
					}
					String contents;
					// With -repeat, each poll prints the full summary. Otherwise it prints how
					// many active servers have status OPEN, for example "3 / 4".
					if(repeat){
						// when repeat is set, we return the cluster information until the stable flag is on. 
						if (xml)
							contents = regionCatalog.summaryXML();
						else
							contents = regionCatalog.summary();
						if(!silent)
							System.out.print(contents);
					}
					else {
						// collect how many of them are open.
						Collection<ServerInfo> list = regionCatalog.getAllActiveServers();
						int numOfOpen = 0;
						for(ServerInfo si: list){
							if(si.getStatus()==RegionCatalog.STATUS_OPEN)
								numOfOpen++;
						}
						if(!silent){
							System.out.println("the number of OPENed servers:" + numOfOpen 
									+ " / the number of started servers:" + list.size());
						}
					}
					Thread.sleep(_STABLE_INTERVAL);
				}
			} else if (repeat) {
				while (true) {
					String contents;
					if (xml)
						contents = regionCatalog.summaryXML();
					else
						contents = regionCatalog.summary();
					if(!silent)
						System.out.print(contents);
					Thread.sleep(_REPEAT_INTERVAL);
				}				
			}
			// -silent only waits, so a timeout and success look the same apart from the error
			// line.
			if(silent)
				return;
			
			String contents;
			if (xml)
				contents = regionCatalog.summaryXML();
			else
				contents = regionCatalog.summary();
			if (file == null) {
				System.out.print(contents);
			} else {
				// FileWriter replaces any existing file of that name.
				FileWriter fw = new FileWriter(file);
				fw.write(contents);
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			help();
		}
	}

	private static void help() {
		System.out
				.println("java "
						+ COMPONENT
						+ " [-catalog:<catalog>] [-file:<filename>] [-stable] [-xml] [-silent] [-repeat]");
		System.out
				.println("  catalog: catalog server addresses in the format of <hostname>:<port>,<hostname>:<port>. e.g myserver.example:2809. The default is "
						+ DEFAULT_CATALOG);
		System.out
				.println("  file: a filename to which the information will be written");
		System.out
				.println("  stable: wait for becoming stable before getting information");
		System.out
				.println("  xml: write information in XML format rather than as plain text");
		System.out.println("  silent: wait for becoming stable, then return no output");
		System.out.println("  repeat: show status of servers repeatedly. if this option is used with \"stable\" option," +
				" status of servers will be shown repeatedly until the cluster becomes stable");
	}
}
