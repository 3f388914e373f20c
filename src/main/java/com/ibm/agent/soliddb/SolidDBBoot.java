/*
 * Boots, reconfigures and shuts down a local solidDB server for one region, and sets up
 * hot-standby or replica replication according to the server role. The static start method creates
 * one shared instance under the lock; the constructor first stops the server and archives or
 * removes old database files, then startService fills the ini and table-script templates, starts
 * the server on disk or diskless, and runs startReplication. startReplication sends control to
 * startAsPrimary, startAsSecondary or startAsReplica, which coordinate with peers through
 * RegionManager status polling and ADMIN COMMAND statements. The primaryChanged, regionChanged and
 * roleChanged callbacks and shutdown0 reuse the same resource, and every status change is reported
 * to RegionManager. All wait limits and poll intervals are in milliseconds and come from system
 * properties that the static block reads once.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerTypeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;
import java.util.Set;

import solid.ssc.SolidServerControl;

public class SolidDBBoot extends ServerBoot {

	/**
	 * Used as the component name in every log call and as the prefix of thrown exception messages.
	 */
	private static final String COMPONENT = SolidDBBoot.class.getName();

	/**
	 * Caps how long waitForPrimaryAndSecondaryJoin and waitForServerStatus keep polling; the
	 * static block parses it with a default of 300000 ms.
	 */
	private static final String PEERREADINESS_WAIT = "ceta.config.PeerReadinessWait";
	private static final long _PEERREADINESS_WAIT;

	/**
	 * Sleep between peer-status polls, and between the 'hsb state' polls in startAsSecondary;
	 * defaults to 1000 ms.
	 */
	private static final String PEERREADINESS_INTERVAL = "ceta.config.PeerReadinessInterval";
	private static final long _PEERREADINESS_INTERVAL;

	/**
	 * Limits how long startAsSecondary polls 'hsb status copy' before it throws; defaults to
	 * 600000 ms.
	 */
	private static final String NETCOPY_WAIT = "ceta.config.NetCopyWait";
	private static final long _NETCOPY_WAIT;

	private static final String NETCOPY_INTERVAL = "ceta.config.NetCopyInterval";
	private static final long _NETCOPY_INTERVAL;

	/**
	 * Limits how long shutdown0 retries stopServer before it throws the timeout exception;
	 * defaults to 60000 ms.
	 */
	private static final String SHUTDOWN_WAIT = "ceta.config.ShutdownWait";
	private static final long _SHUTDOWN_WAIT;

	private static final String SHUTDOWN_INTERVAL = "ceta.config.ShutdownInterval";
	private static final long _SHUTDOWN_INTERVAL;

	/**
	 * generateFile matches this against the text after the last dot, so
	 * "createtables.sql.template" is picked for the base name "createtables" and written out as
	 * "createtables.sql".
	 */
	private static final String TEMPLATE_SUFFIX = "template";

	/**
	 * startServer picks one of these by isHotStandby; "solid.ini.hotstandby_template" would
	 * produce "solid.ini".
	 */
	private static final String SOLIDINI_HOTSTANDBY_TEMPLATE_SUFFIX = "hotstandby_template";
	private static final String SOLIDINI_STANDALONE_TEMPLATE_SUFFIX = "standalone_template";

	private static final String SOLIDINI = "solid";
	private static final String CREATETABLESCRIPT = "createtables";

	/**
	 * Tokens that generateFile replaces literally on every template line; tokens that have no
	 * entry in the replacement map stay in the output unchanged.
	 */
	private static final String LISTEN_PORT = "%LISTEN_PORT%";
	private static final String PEER_HOSTNAME = "%PEER_HOSTNAME%";
	private static final String PEER_PORT = "%PEER_PORT%";
	private static final String REGION_NAME = "%REGION_NAME%";
	private static final String SOLIDDB_DIR = "%SOLIDDB_DIR%";


	/**
	 * Read from the working directory only in diskless mode, where solid.lic is tried first and
	 * the evaluation file is the fallback.
	 */
	private static final String SOLIDLICENCE = "solid.lic";
	private static final String SOLIDEVALLICENCE = "solideval.lic";

	/**
	 * The first call builds the instance, which stops and restarts the server in its constructor;
	 * later calls reuse it and call startService, which returns early if the server is already
	 * running.
	 */
	public static void start(SolidDBResource resource) throws Exception {
		synchronized (lock) {
			if (boot == null) {
				boot = new SolidDBBoot(resource);
			} else {
				boot.startService(resource);
			}
		}
	}

	/**
	 * Does nothing until start has created the instance; boot is read here without taking the
	 * lock.
	 */
	public static void updatedRegionManager() throws Exception {
		if (boot != null) {
			boot.updatedRegionManager0();
		}
	}

	/**
	 * Both counts are read once, before the loop; when neither a primary nor a secondary is
	 * expected the method returns at once without waiting.
	 */
	public static void waitForPrimaryAndSecondaryJoin(String regionName) throws Exception {
	    int numOfPrimary = RegionManager.getInstance().getNumberOfPrimary();
	    int numOfSecondary = RegionManager.getInstance().getNumberOfSecondary();

		if (numOfPrimary <= 0 && numOfSecondary <= 0) {
			return;
    	}

		boolean successful = false;
		try {
			long st = java.lang.System.currentTimeMillis();
			long limit = st + _PEERREADINESS_WAIT;
			while(true) {
				// The deadline is checked before each poll, so a wait of 0 ms skips polling and
				// ends in the exception below.
				if (limit <= java.lang.System.currentTimeMillis()) {
					break;
				}
				String secondaryServerName = RegionManager.getInstance().getSecondaryServerName(regionName);
				String primaryServerName = RegionManager.getInstance().getPrimaryServerName(regionName); 
				// With no secondary expected only the primary name is needed; for example
				// numOfSecondary 0 and a known primary ends the wait on the first poll.
				boolean result = primaryServerName != null && 
					(numOfSecondary <= 0 || secondaryServerName != null);
				if (result) {
					successful = true;
					break;
				} else {
					java.lang.Thread.sleep(_PEERREADINESS_INTERVAL);
				}
			}
			
		} catch (Exception e) {}
		if (!successful) throw new Exception(COMPONENT + ": either primary or secondary server or both didn't join:" + regionName);
	}

	/**
	 * With orLater the status ints are compared with >=, so any larger status value also passes;
	 * without it only an exact match passes.
	 */
	private static boolean testServerStatus(String serverName, int targetStatus, boolean orLater) throws Exception {
	    int currentStatus = RegionManager.getInstance().getStatus(serverName);
	    return (orLater ? currentStatus >= targetStatus : currentStatus == targetStatus);
	}

	/**
	 * Never throws: a timeout, a failing status lookup or an interrupted sleep all give false.
	 */
	private static boolean waitForServerStatus(String serverName, int targetStatus, boolean orLater) {
	    boolean successful = false;
	    try {
	        long st = java.lang.System.currentTimeMillis();
	        long limit = st + _PEERREADINESS_WAIT;
	        while(true) {
	            if (limit <= java.lang.System.currentTimeMillis()) {
	                break;
	            }
	            boolean result = testServerStatus(serverName, targetStatus, orLater);
	            if (result) {
	                successful = true;
	                break;
	            } else {
	                java.lang.Thread.sleep(_PEERREADINESS_INTERVAL);
	            }
	        }
	        
	    } catch (Exception e) {}
	    return successful;
	}

    /**
     * Turns the false result of the polling overload into an exception that carries the caller's
     * message.
     */
    private static void waitForServerStatus(String serverName, int targetStatus, boolean orLater, String errorMessage) throws Exception {
        boolean successful = waitForServerStatus(serverName, targetStatus, orLater);
        if (!successful) throw new Exception(errorMessage);
    }
    
    /**
     * Exact-match variant: the status must equal targetStatus, not only reach it.
     */
    private static void waitForServerStatus(String serverName, int targetStatus, String errorMessage) throws Exception {
        waitForServerStatus(serverName, targetStatus, false, errorMessage);
    }
    
    // or later
    public static void waitForPrimaryConnectable(String regionName) throws Exception {
        // The primary name is looked up once, before polling, so a primary change during the wait
        // is not followed.
        String errorMessage = COMPONENT + ": primary server was not connectable:" + regionName;
        waitForServerStatus(RegionManager.getInstance().getPrimaryServerName(regionName), RegionManager.STATUS_CONNECTABLE, true, errorMessage);
    }

	public static void waitForPrimaryOpen(String regionName) throws Exception {
	    // Unlike waitForPrimaryConnectable, this waits for the open status exactly.
	    String errorMessage = COMPONENT + ": primary server was not open:" + regionName;
	    waitForServerStatus(RegionManager.getInstance().getPrimaryServerName(regionName), RegionManager.STATUS_OPEN, errorMessage);
	}

    // or later
    public static void waitForServerStarted(String serverName) throws Exception {
        // Used by startReplication before the role-specific setup, so a peer that never reaches
        // started makes the whole start fail.
        String errorMessage = COMPONENT + ": peer server(" + serverName + ") was not started";
        waitForServerStatus(serverName, RegionManager.STATUS_STARTED, true, errorMessage);
    }
    
	public static void waitForServerOpen(String serverName) throws Exception {
        // Exact match on the open status, reported as a replica server in the message.
        String errorMessage = COMPONENT + ": replica server(" + serverName + ") was not open";
        waitForServerStatus(serverName, RegionManager.STATUS_OPEN, errorMessage);
	}

	private static void startServer(String regionName, int port, String user, String password, boolean isHotStandby,
			String peerHostName, int peerPort, String solidDBDir) throws Exception {
		// Runs in this order: fill the templates, start the engine, then mark the server started;
		// a failure at any step throws before started() is called.
		Log.info("CET00193I", COMPONENT, "startServer");
		// Maps each placeholder token to its value; SOLIDDB_DIR is only added when a directory is
		// given, so otherwise that token stays literal in the output.
		Properties replace = new Properties();
		replace.put(LISTEN_PORT, "" + port);
		replace.put(REGION_NAME, regionName);
		if (solidDBDir != null) {
			replace.put(SOLIDDB_DIR, solidDBDir);
		}
		String solidIniFile = null;
		// The peer host and port tokens are only filled for the hot-standby template; the
		// standalone template gets only the port, region and directory.
		if (isHotStandby) {
			replace.put(PEER_HOSTNAME, peerHostName);
			replace.put(PEER_PORT, "" + peerPort);
			solidIniFile = generateFile(SOLIDINI, SOLIDINI_HOTSTANDBY_TEMPLATE_SUFFIX, replace);
		} else {
			solidIniFile = generateFile(SOLIDINI, SOLIDINI_STANDALONE_TEMPLATE_SUFFIX, replace);
		}

		// The table script is generated on every start; if its template is missing, generateFile
		// throws FileNotFoundException and the server is never started.
		generateFile(CREATETABLESCRIPT, TEMPLATE_SUFFIX, replace);

		// The user name is passed with both -C and -U, and the password with -P.
		String[] args = new String[] { "-C" + user, "-U" + user, "-P" + password };
		long rc;


		// In diskless mode the ini and license contents are passed as strings instead of being
		// read by the engine from disk.
		boolean diskless = XMLCETAConfig.getInstance().getSolidDBServerTypeInfo().getDiskless();
		if (diskless) {
			//first, read both xxx.ini and (solid.lic or solideval.lic)
			String solidini = null;
			String license = null;
			try{
				solidini = readFile(solidIniFile);
			}catch(Exception e){
				com.ibm.agent.config.Log.error("CET00095E", COMPONENT, "startServer");
				throw new SolidDBException("Could not start solidDB. solid config file: " + solidIniFile);
			}

			try{
				// If solid.lic cannot be read, solideval.lic is tried; SolidDBException is thrown
				// only when both reads fail.
				license = readFile(SOLIDLICENCE);
			}catch(Exception e){
				try{
					license = readFile(SOLIDEVALLICENCE);
				}catch(Exception e2){
					com.ibm.agent.config.Log.error("CET00096E", COMPONENT, "startServer");
					throw new SolidDBException("Could not start solidDB. solid licence file");
				}
			}
			// Binds server-control output to standard output before the diskless start; the
			// constructor does the same binding before any start.
			SolidServerControl.instance(java.lang.System.out);
			rc = SolidServerControl.startDisklessServer(args, 1L, license, solidini);
			// A return code of 0 counts as success; any other value is logged, printed to the
			// control output stream and thrown.
			if (0L == rc){
				com.ibm.agent.config.Log.info("CET00276I", COMPONENT, "startServer");
			}else{
				SolidServerControl.getOutStream().println("Could not start solidDB with diskless mode. rc: " + rc);
				com.ibm.agent.config.Log.error("CET00097E", COMPONENT, "startServer", rc);
				throw new SolidDBException("Could not start solidDB with diskless mode. rc: " + rc);
			}
		} else {
			rc = SolidServerControl.startServer(args, 1L);
			if (0L == rc){
				com.ibm.agent.config.Log.info("CET00277I", COMPONENT, "startServer");
			}else{
				SolidServerControl.getOutStream().println("Could not start solidDB. rc: " + rc);
				com.ibm.agent.config.Log.error("CET00075E", COMPONENT, "startServer", rc);
				throw new SolidDBException("Could not start solidDB. rc: " + rc);
			}
		}

		// Reported only after a successful engine start; startReplication then moves the status on
		// according to the role.
		RegionManager.getInstance().started();
		if (diskless) {
			com.ibm.agent.config.Log.info("CET00194I", COMPONENT, "startServer");
		} else {
			com.ibm.agent.config.Log.info("CET00194I", COMPONENT, "startServer");
		}
	}

	/**
	 * Reads line by line and rewrites each line with println, so the result uses the platform line
	 * separator and ends with one; for example "a" CR LF "b" becomes "a", separator, "b",
	 * separator.
	 */
	private static String readFile(String fileName) throws Exception {
			FileReader fileReader = null;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			try{
				fileReader = new FileReader(fileName);
				BufferedReader br = new BufferedReader(fileReader);
				String line;
				while((line = br.readLine()) != null){
					pw.println(line);
				}
			}finally{
				try { fileReader.close(); } catch(Exception ee){}
			}
			pw.flush();
			return sw.toString();
	}

	/**
	 * Stops the engine, then archives or deletes region files; both file steps are skipped when
	 * any of the properties ceta.region, ceta.role, ceta.port or ceta.ondisk is set, and
	 * startable() is reported in every case that does not throw.
	 */
	private static void stopServer(String regionName, String removeDBFile) throws Exception {
		SolidServerControl.stopServer(-1);

		File currentDir = new File(".");
		String[] files = currentDir.list();
		Calendar cal = Calendar.getInstance();
		int yyyy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Builds "." followed by the year and the zero-padded month, day, hour, minute and second;
		// for month 3, day 9 at 14:05:07 the digits after the year are 0309140507.
		StringBuffer sb = new StringBuffer(".");
		sb.append(yyyy);
        if(mm<10){
            sb.append('0');
        }
		sb.append(mm);
        if(dd<10){
            sb.append('0');
        }
		sb.append(dd);
        if(hh<10){
            sb.append('0');
        }
		sb.append(hh);
        if(min<10){
            sb.append('0');
        }
		sb.append(min);
        if(sec<10){
            sb.append('0');
        }
		sb.append(sec);
		String renameSuffix = sb.toString();
		// A file is archived only if its name starts with the region name and ends with .db or
		// .log; for region "r1", "r1.db" is renamed, "r1.ini" and "x.db" are skipped, and
		// "r10.log" also matches the prefix.
		for (String fname : files) {
			if (fname.startsWith(regionName)) {
				if (!fname.endsWith(".db") && !fname.endsWith(".log")) {
					continue;
				}
			} else {
				continue;
			}

			File file = new File(fname);
			if (System.getProperty("ceta.region") == null && System.getProperty("ceta.role") == null
					&& System.getProperty("ceta.port") == null && System.getProperty("ceta.ondisk") == null) {
				File renamed = new File(fname + renameSuffix);
				file.renameTo(renamed);
				com.ibm.agent.config.Log.info("CET00195I", COMPONENT, "stopServer", fname + " (renamed to " + renamed + ")");
			}
		}
		// Splits the list at commas; entries after the first comma are trimmed, a single entry is
		// used as given, and a leading comma (index 0) makes the rest one name, so ",a.db" is
		// looked up literally.
		if (removeDBFile != null) {
			String s = removeDBFile;
			while (s != null) {
				int i = s.indexOf(",");
				String file;
				if (i > 0) {
					file = s.substring(0, i).trim();
					s = s.substring(i+1).trim();
				} else {
					file = s;
					s = null;
				}
				File f = new File(file);
				if (f.exists()) {
					if (System.getProperty("ceta.region") == null && System.getProperty("ceta.role") == null
							&& System.getProperty("ceta.port") == null && System.getProperty("ceta.ondisk") == null) {
						f.delete();
						com.ibm.agent.config.Log.info("CET00195I", COMPONENT, "stopServer", f);
					}
				}
			}
		}
		// Reported after files are handled, before startService brings the server up again.
		RegionManager.getInstance().startable();

	}

	/**
	 * Returns a text report built in pw. If the server control state is 1, a normal shutdown first
	 * sends 'close' and needs result 0, while force skips that step; both modes then retry
	 * stopServer until it succeeds or the wait runs out. Any other state goes straight to the
	 * success message.
	 */
	protected String shutdown0(boolean force) throws Exception {
		Statement stmt = null;
		Connection con = null;
		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();

		// Reported before the extension hook and before any stop attempt, so it also holds if the
		// stop later throws.
		RegionManager.getInstance().shuttingdown();

		shutdownExtension();

		String command = null;
		ResultSet rs = null;
		// rc holds the control state first; if the 'close' query throws, rc keeps the state value
		// 1, so the check below throws "was failed".
		int rc = -1;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		rc = SolidServerControl.getState();
		if (rc == 1) {
			if (!force) {
				try {
					con = dsPool.getConnection(partitionID, dsName);
					con.setAutoCommit(false);
					stmt = con.createStatement();
					command = "ADMIN COMMAND 'close'";
					rs = stmt.executeQuery(command);
					rs.next();
					rc = rs.getInt(1);
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// con may still be null if getConnection failed; the resulting exception
						// is swallowed here.
						con.commit();
					} catch (Exception ee) {

					}
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (Exception ee) {
					}
					try {
						if (con != null) {
							dsPool.close(con);
						}
					} catch (Exception ee) {
					}
				}
				if (rc != 0) {
					com.ibm.agent.config.Log.error(partitionID, "CET00076E", COMPONENT, "shutdown0", command, rc);
					throw new Exception(
							command + " was failed");
				}
			}

			// The time limit is checked after each attempt, so at least one stop call is made;
			// with the defaults of 60000 and 1000 ms that is about sixty attempts before the
			// timeout.
			long st = System.currentTimeMillis();
			while (true) {
				long ret = -1;
				if (force) {
					com.ibm.agent.config.Log.info(partitionID, "CET00198I", COMPONENT, "shutdown0");
					pw.println("force to stop server");
					ret = SolidServerControl.stopServer(1);
				} else {
					com.ibm.agent.config.Log.info(partitionID, "CET00199I", COMPONENT, "shutdown0");
					pw.println("stop server");
					ret = SolidServerControl.stopServer(0);
				}

				// Results 0 and 10 end the loop as stopped; 5 and 6 are logged as open connections
				// and unfinished tasks, and any other value is logged with its number before a
				// retry.
				if (ret == 0 || ret == 10) {
					break;
				} else if (ret == 5) {
					com.ibm.agent.config.Log.info(partitionID, "CET00200I", COMPONENT, "shutdown0");
					pw.println("connections exist");
				} else if (ret == 6) {
					com.ibm.agent.config.Log.info(partitionID, "CET00201I", COMPONENT, "shutdown0");
					pw.println("unfinished tasks exist");
				} else {
					com.ibm.agent.config.Log.info(partitionID, "CET00196I", COMPONENT, "shutdown0", ret);
					pw.println("rc = " + ret);
				}
				long now = System.currentTimeMillis();
				if (now - st > _SHUTDOWN_WAIT) {
					com.ibm.agent.config.Log.error(partitionID, "CET00077E", COMPONENT, "shutdown0");
					throw new Exception(
							"Stopping solidDB was timed out. Retry with force option.");
				}
				java.lang.Thread.sleep(_SHUTDOWN_INTERVAL);
			}
		}
		com.ibm.agent.config.Log.info(partitionID, "CET00197I", COMPONENT, "shutdown0");
		String serverName = RegionManager.getServerName();
		pw.println("solidDB["+serverName+"] was stopped successfully. going to shutdown...");
		pw.flush();

		return sw.toString();
	}

	boolean preloaded = false;

	static {
		// Loads the solid JDBC driver class, which lets DriverManager.getConnection in
		// startAsSecondary and startAsReplica open peer URLs; a missing class is only logged.
		try {
			Class.forName("solid.jdbc.SolidDriver");
		} catch (ClassNotFoundException e) {
			com.ibm.agent.config.Log.error("CET00074E", COMPONENT, "<clinit>");
		}

        // Each property is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException during class initialization.
        String d = java.lang.System.getProperty(PEERREADINESS_WAIT,"300000");
        _PEERREADINESS_WAIT = Long.parseLong(d);

        d = java.lang.System.getProperty(PEERREADINESS_INTERVAL,"1000");
        _PEERREADINESS_INTERVAL = Long.parseLong(d);

        d = java.lang.System.getProperty(NETCOPY_WAIT,"600000");
        _NETCOPY_WAIT = Long.parseLong(d);

        d = java.lang.System.getProperty(NETCOPY_INTERVAL,"1000");
        _NETCOPY_INTERVAL = Long.parseLong(d);

        d = java.lang.System.getProperty(SHUTDOWN_WAIT,"60000");
        _SHUTDOWN_WAIT = Long.parseLong(d);

        d = java.lang.System.getProperty(SHUTDOWN_INTERVAL,"1000");
        _SHUTDOWN_INTERVAL = Long.parseLong(d);


	}

	/**
	 * The database is always stopped and its files archived or removed before the first start, so
	 * each new instance begins from a fresh server.
	 */
	public SolidDBBoot(SolidDBResource resource) throws Exception {
		super(resource);
		

		int partitionID = resource.getPartitionID();
		com.ibm.agent.config.Log.info(partitionID, "CET00204I", COMPONENT, "<init>");

		// Binds server-control output to standard output before stopServer and startService use
		// the control.
		SolidServerControl.instance(java.lang.System.out);

		// 1. stop server
		String removeDBFile = resource.getRemoveDBFile();
		String regionName = resource.getRegionName();

		stopServer(regionName, removeDBFile);

		// 2. start service
		startService(resource);

	}

	/**
	 * If a peer host is configured, first waits until the peer server has at least started, then
	 * runs setup only for the solidDB server type; other types, or roles other than primary,
	 * secondary and replica, do nothing here.
	 */
	private void startReplication(String status) throws Exception {
		int partitionID = resource.getPartitionID();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();

		String peerHostName = resource.getPeerHostName();
		int peerPort = resource.getPeerPort();

		String peerServerName = resource.getPeerServerName();
		if (peerHostName != null) {
			waitForServerStarted(peerServerName);
			com.ibm.agent.config.Log.info(partitionID, "CET00206I", COMPONENT, "startReplication", peerServerName,
					peerHostName, peerPort);
		}

		if (RegionManager.toServerType(serverTypeAndServerRole) == RegionManager.SOLIDDB_SERVERTYPE) {
			int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
			if (serverRole == RegionManager.ROLE_PRIMARY) {
				startAsPrimary(status);
			} else if (serverRole == RegionManager.ROLE_SECONDARY) {
				startAsSecondary(status);
			} else if (serverRole == RegionManager.ROLE_REPLICA) {
				startAsReplica(status);
			}
		}

	}

	/**
	 * Reads the solidDB type info from RegionManager and passes it to the extension hook, then
	 * logs completion.
	 */
	private void startExtension() throws Exception {
		int partitionID = resource.getPartitionID();

		ServerTypeInfo tinfo = RegionManager.getInstance().getSolidDBServerTypeInfo();

		startExtension0(tinfo);

		com.ibm.agent.config.Log.info(partitionID, "CET00208I", COMPONENT, "startExtension");
	}

	/**
	 * Stores the resource through the superclass and logs a summary such as "region=R port=P
	 * role=X", with " peer=name(host:port)" appended when a peer host is set.
	 */
	protected void setSolidDBResource(SolidDBResource resource) {
		super.setSolidDBResource(resource);
		int partitionID = resource.getPartitionID();
		String regionName = resource.getRegionName();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		int port = resource.getPort();

		String peerHostName = resource.getPeerHostName();
		int peerPort = resource.getPeerPort();
		String peerServerName = resource.getPeerServerName();

		String msg = "region=" + regionName + " port=" + port + " role="
				+ RegionManager.toServerRoleNameFromTypeAndRole(serverTypeAndServerRole);
		if (peerHostName != null) {
			msg = msg + " peer=" + peerServerName + "(" + peerHostName + ":" + peerPort + ")";
		}

		com.ibm.agent.config.Log.info(partitionID, "CET00209I", COMPONENT, "setSolidDBResource", msg);

	}

	/**
	 * Calls the superclass first, then does the rest under the lock; a state of 1 returns before
	 * anything else, so a running server is neither restarted nor reopened.
	 */
	protected void startService(SolidDBResource resource) throws Exception {
		super.startService(resource);

		int partitionID = resource.getPartitionID();
		com.ibm.agent.config.Log.info(partitionID, "CET00212I", COMPONENT, "startService");

		String regionName = resource.getRegionName();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		int port = resource.getPort();
		String user = resource.getUser();
		String password = resource.getPassword();
		String peerHostName = resource.getPeerHostName();
		int peerPort = resource.getPeerPort();
		String solidDBDir = resource.getSolidDBDir();


		synchronized (lock) {

			// server already running
			int rc = SolidServerControl.getState();
			if (1 == rc) {
				com.ibm.agent.config.Log.info(partitionID, "CET00213I", COMPONENT, "startService");
				return;
			}

			// The resource is set before startServer and startReplication, which read it through
			// the inherited field.
			setSolidDBResource(resource);
			if (serverTypeAndServerRole != 8) {
				// 1. start the db server
				// 2. start replication
				boolean isHotStandby = (serverTypeAndServerRole == 1 && RegionManager
						.getInstance().getSecondaryServerName(regionName) != null)
						|| serverTypeAndServerRole == 2;
				// Uses the hot-standby template for value 2, or for value 1 when RegionManager
				// already knows a secondary for the region; value 8 skips starting the server and
				// replication entirely.
				startServer(regionName, port, user, password, isHotStandby, peerHostName, peerPort, solidDBDir);
				// INITSERVER_STARTED is the status passed to any initialize command run by the
				// role-specific setup.
				startReplication(INITSERVER_STARTED);
			}

			// 3. start extension
			startExtension();
			// For value 8 only the extension starts, and the region is never marked open here.
			if (serverTypeAndServerRole == 8) {
				return;
			}

			// Reached only after the server, replication and extension have all started without
			// throwing.
			RegionManager.getInstance().open();

		}
	}

	/**
	 * The pooled connection is taken before the wait for a connectable primary; the local server
	 * is then pointed at the master's network name and the region is marked open.
	 */
	private void connectToNewPrimary() throws Exception {
		Statement stmt = null;
		Connection con = null;
		String regionName = resource.getRegionName();
		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();
		com.ibm.agent.config.Log.info(partitionID, "CET00219I", COMPONENT, "connectToNewPrimary");
		try {
			con = dsPool.getConnection(partitionID, dsName);
			con.setAutoCommit(false);
			SolidDBReplicationUtil repl = new SolidDBReplicationUtil(con);

			waitForPrimaryConnectable(regionName);

			String masterName = resource.getMasterName();
			String masterNetworkName = resource.getPeerNetworkName();
			repl.connectToMaster(masterName, masterNetworkName);

			repl.close();

			// Opening comes after the master connection succeeds; if connectToMaster throws, the
			// region stays in its earlier status.
			RegionManager.getInstance().open();

			com.ibm.agent.config.Log.info(partitionID, "CET00220I", COMPONENT, "connectToNewPrimary");

		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				dsPool.close(con);
			}
			RegionManager.getInstance().showRegions();
		}
	}

	@Override
	protected void primaryChanged() throws Exception {
		// The extension hook runs only if reconnecting to the new primary succeeded.
		connectToNewPrimary();
		primaryChangedExtension();
	}

	/**
	 * The caller holds the lock. It uses the same running-state and value-8 checks as
	 * startService, but a positive port from changeRegionPort replaces the resource port; for
	 * example a result of 0 keeps the configured port.
	 */
	private void changeRegion() throws Exception {
		int partitionID = resource.getPartitionID();

		com.ibm.agent.config.Log.info(partitionID, "CET00223I", COMPONENT, "changeRegion");

		String regionName = resource.getRegionName();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		int port = resource.getPort();
		String user = resource.getUser();
		String password = resource.getPassword();
		String peerHostName = resource.getPeerHostName();
		int peerPort = resource.getPeerPort();
		String solidDBDir = resource.getSolidDBDir();

		// server already running
		int rc = SolidServerControl.getState();
		if (1 == rc) {
			com.ibm.agent.config.Log.info(partitionID, "CET00213I", COMPONENT, "changeRegion");
			return;
		}

		if (serverTypeAndServerRole == 8) {
			return;
		}

		// 1. start the db server
		// 2. start replication
		int regionPort = RegionManager.getInstance().changeRegionPort(partitionID, regionName, serverTypeAndServerRole);
		if (regionPort > 0) {
			port = regionPort;
		}

		boolean isHotStandby = (serverTypeAndServerRole == 1 && RegionManager.getInstance()
				.getSecondaryServerName(regionName) != null)
				|| serverTypeAndServerRole == 2;

		startServer(regionName, port, user, password, isHotStandby, peerHostName, peerPort, solidDBDir);
		// INITSERVER_CHANGED tells the initialize command that the server restarted because its
		// region changed.
		startReplication(INITSERVER_CHANGED);
	}

	@Override
	protected void regionChanged() throws Exception {
		synchronized (lock) {
			int partitionID = resource.getPartitionID();

			com.ibm.agent.config.Log.info(partitionID, "CET00223I", COMPONENT, "regionChanged");

			changeRegion();
			int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
			int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
			String regionName = resource.getRegionName();
			regionChangedExtension(serverRole, regionName);

			RegionManager.getInstance().open();
		}

	}

	/**
	 * When RegionManager counts any secondary, tells the local server to work as primary alone;
	 * with no secondary it only opens and closes a pooled connection and logs.
	 */
	private void changeRole() throws Exception {
		Statement stmt = null;
		Connection con = null;
		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();
		boolean hasSecondary = RegionManager.getInstance().getNumberOfSecondary() > 0;

		com.ibm.agent.config.Log.info(partitionID, "CET00225I", COMPONENT, "changeRole");
		try {
			con = dsPool.getConnection(partitionID, dsName);
			con.setAutoCommit(false);
			stmt = con.createStatement();

			String command = null;
			ResultSet rs = null;
			int rc = -1;

			if (hasSecondary) {
				command = "ADMIN COMMAND 'hsb set primary alone'";
				rs = stmt.executeQuery(command);
				// The transaction is committed before the result row is read; result column 1 is
				// the return code, and 0 means success.
				con.commit();
				rs.next();
				rc = rs.getInt(1);
				rs.close();
				if (rc != 0) {
					com.ibm.agent.config.Log.error(partitionID, "CET00078E", COMPONENT, "changeRole", command, rc);
					// Failure is logged and thrown, so roleChangedExtension does not run.
					throw new Exception(command + " was failed");
				}
			}

			com.ibm.agent.config.Log.info(partitionID, "CET00226I", COMPONENT, "changeRole");

		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				dsPool.close(con);
			}
		}
	}

	@Override
	protected void roleChanged() throws Exception {
		synchronized (lock) {
			int partitionID = resource.getPartitionID();

			com.ibm.agent.config.Log.info(partitionID, "CET00223I", COMPONENT, "roleChanged");

			changeRole();
			int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
			int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
			roleChangedExtension(serverRole);
		}
	}

	/**
	 * Takes the first file in the working-directory listing whose text before the first dot equals
	 * fileName and whose text after the last dot equals suffix; File.list gives no set order, so
	 * with several matches any one may be used.
	 */
	private static String generateFile(String fileName, String suffix, Properties replace) throws Exception {
		File dir = new File(".");
		String[] list = dir.list();
		String templateFileName = null;
		String outputFileName = null;
		for (int i = 0; i < list.length; i++) {
			int c = list[i].indexOf(".");
			if (c >= 0) {
				String s = list[i].substring(0, c);
				c = list[i].lastIndexOf(".");
				if (c >= 0) {
					String l = list[i].substring(c + 1);
					if (s.equals(fileName) && l.equals(suffix)) {
						templateFileName = list[i];
						outputFileName = list[i].substring(0, c);
						break;
					}
				}
			}
		}
		if (templateFileName == null) {
			throw new FileNotFoundException("no template file for " + fileName);
		}

		File output = new File(outputFileName);
		// An existing output file is deleted first; PrintWriter would also truncate it when it
		// opens the file.
		if (output.exists()) {
			output.delete();
		}

		BufferedReader br = null;
		PrintWriter pw = null;
		try {
			br = new BufferedReader(new FileReader(templateFileName));
			pw = new PrintWriter(outputFileName);
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				// Keys are applied one after another to the same line, so a replaced value that
				// contains another token is replaced again if that key comes later in the
				// Properties iteration.
				Set<Object> keySet = replace.keySet();
				for (Object k : keySet) {
					String key = (String) k;
					String v = replace.getProperty(key);
					StringBuffer sb = new StringBuffer();
					int prev = 0;
					int curr;
					// For example "port=%LISTEN_PORT%" with %LISTEN_PORT% mapped to "1315" becomes
					// "port=1315"; every occurrence on the line is replaced.
					while ((curr = line.indexOf(key, prev)) >= 0) {
						String s = line.substring(prev, curr);
						sb.append(s);
						sb.append(v);
						prev = curr + key.length();
					}
					sb.append(line.substring(prev));
					line = sb.toString();
				}
				pw.println(line);
			}

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			if (pw != null) {
				try {
					pw.close();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}

		return outputFileName;

	}

	/**
	 * Runs on the primary: with a secondary it first switches to standalone, then runs the
	 * optional initialize command, publishes tables when replicas exist, and finally reports
	 * connectable, which lets secondaries and replicas stop waiting.
	 */
	private void startAsPrimary(String status) throws Exception {
		Statement stmt = null;
		Connection con = null;
		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();

		String initializeCommand = resource.getInitDBCommand();

		boolean hasSecondary = RegionManager.getInstance().getNumberOfSecondary() > 0;
		boolean hasReplicas = RegionManager.getInstance().getNumberOfReplicas() > 0;

		try {
			con = dsPool.getConnection(partitionID, dsName);
			con.setAutoCommit(false);
			stmt = con.createStatement();

			String command = null;
			ResultSet rs = null;
			int rc = -1;
			String code = null;

			// If setting standalone fails, the method throws without the init command,
			// replication setup or connectable().
			if (hasSecondary) {
				command = "ADMIN COMMAND 'hsb set standalone'";
				rs = stmt.executeQuery(command);
				con.commit();
				rs.next();
				rc = rs.getInt(1);
				rs.close();
				if (rc != 0) {
					com.ibm.agent.config.Log.error(partitionID, "CET00079E", COMPONENT, "startAsPrimary", command, rc);
					throw new Exception(command + " was failed");
				}
			}

			// Without an initialize command only an info message is logged; otherwise the external
			// command receives the status passed in.
			if (initializeCommand == null) {
				com.ibm.agent.config.Log.info(partitionID, "CET00228I", COMPONENT, "startAsPrimary");
			} else {
				executeInitializeCommand(initializeCommand, status);
				com.ibm.agent.config.Log.info(partitionID, "CET00229I", COMPONENT, "startAsPrimary", initializeCommand);
			}

			// With replicas, the catalog is set up as master, and every table from getTables is
			// published and gets a trigger.
			if (hasReplicas) {
				SolidDBReplicationUtil repl = new SolidDBReplicationUtil(con);

				repl.sync_setup_catalog(resource.getMasterName(), true);

				Set<String> tables = repl.getTables();
				for (String tableName : tables) {
					repl.publishTable(tableName);
					repl.createTrigger(tableName);
				}

				repl.close();
			}

			// Reached only after every earlier step succeeded; waitForPrimaryConnectable on the
			// peers depends on this status.
			RegionManager.getInstance().connectable();
			com.ibm.agent.config.Log.info(partitionID, "CET00230I", COMPONENT, "startAsPrimary");

		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				dsPool.close(con);
			}
			RegionManager.getInstance().showRegions();
		}
	}

	/**
	 * Drives hot-standby setup from the primary's side over a direct DriverManager connection to
	 * peerUrl: primary alone, connect parameter, netcopy, wait for the copy, connect, then wait
	 * for both servers to report active states.
	 */
	private void startAsSecondary(String status) throws Exception {
		Statement stmt = null;
		Connection con = null;
		String regionName = resource.getRegionName();
		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();
		String peerUrl = resource.getPeerUrl();
		String user = resource.getUser();
		String password = resource.getPassword();

		Connection peerCon = null;
		Statement peerStmt = null;
		try {

			// The primary must have reached connectable before any admin command is sent to it.
			waitForPrimaryConnectable(regionName);
			peerCon = DriverManager.getConnection(peerUrl, user, password);
			peerCon.setAutoCommit(false);
			peerStmt = peerCon.createStatement();

			String command = null;
			ResultSet rs = null;
			int rc = -1;
			String code = null;

			command = "ADMIN COMMAND 'hsb set primary alone'";
			rs = peerStmt.executeQuery(command);
			peerCon.commit();
			rs.next();
			rc = rs.getInt(1);
			rs.close();
			// A failure to set the primary alone is logged and thrown, like the later steps.
			if (rc != 0) {
				com.ibm.agent.config.Log.error(partitionID, "CET00080E", COMPONENT, "startAsSecondary", command, rc);
				throw new Exception(command + " was failed at primary");
			}

			// The connect string for the primary is "tcp", the canonical local host name and the
			// local port, for example "tcp host1 1315".
			String hostName = InetAddress.getLocalHost().getCanonicalHostName();
			int port = resource.getPort();
			String networkName = "tcp " + hostName + " " + port;

			com.ibm.agent.config.Log.info(partitionID, "CET00232I", COMPONENT, "startAsSecondary", networkName);
			command = "ADMIN COMMAND 'parameter HotStandby.Connect=" + networkName + "'";
			rs = peerStmt.executeQuery(command);
			peerCon.commit();
			rs.next();
			rc = rs.getInt(1);
			rs.close();
			if (rc != 0) {
				com.ibm.agent.config.Log.error(partitionID, "CET00081E", COMPONENT, "startAsSecondary", command, rc);
				throw new Exception(command + " was failed at primary");
			}

			com.ibm.agent.config.Log.info(partitionID, "CET00233I", COMPONENT, "startAsSecondary");
			command = "ADMIN COMMAND 'hsb netcopy'";
			rs = peerStmt.executeQuery(command);
			peerCon.commit();
			rs.next();
			rc = rs.getInt(1);
			rs.close();
			if (rc != 0) {
				com.ibm.agent.config.Log.error(partitionID, "CET00081E", COMPONENT, "startAsSecondary", command);
				throw new Exception(command + " was failed at primary");
			}

			// Column 1 is the return code and column 2 the status text; polling stops at rc 0 and
			// throws once the netcopy wait has passed.
			command = "ADMIN COMMAND 'hsb status copy'";
			long st = System.currentTimeMillis();
			while (true) {
				rs = peerStmt.executeQuery(command);
				peerCon.commit();
				rs.next();
				rc = rs.getInt(1);
				code = rs.getString(2);
				rs.close();

				if (rc == 0) {
					com.ibm.agent.config.Log.info(partitionID, "CET00235I", COMPONENT, "startAsSecondary");
					break;
				}

				com.ibm.agent.config.Log.info(partitionID, "CET00234I", COMPONENT, "startAsSecondary", code);
				long now = System.currentTimeMillis();
				if (now - st > _NETCOPY_WAIT) {
					com.ibm.agent.config.Log.error(partitionID, "CET00082E", COMPONENT, "startAsSecondary", command, rc);
					throw new Exception("netcopy was timed out at primary.");
				}
				java.lang.Thread.sleep(_NETCOPY_INTERVAL);
			}

			com.ibm.agent.config.Log.info(partitionID, "CET00236I", COMPONENT, "startAsSecondary");
			command = "ADMIN COMMAND 'hsb connect'";
			rs = peerStmt.executeQuery(command);
			peerCon.commit();
			rs.next();
			rc = rs.getInt(1);
			rs.close();
			if (rc != 0) {
				com.ibm.agent.config.Log.error(partitionID, "CET00081E", COMPONENT, "startAsSecondary", command);
				throw new Exception(command + " was failed at primary");
			}

			// The outer loop polls the primary until it reports PRIMARY ACTIVE, then the inner
			// loop polls the local server until SECONDARY ACTIVE; neither loop has a deadline, and
			// the method returns only from the inner loop or by an exception.
			command = "ADMIN COMMAND 'hsb state'";
			while (true) {
				rs = peerStmt.executeQuery(command);
				peerCon.commit();
				rs.next();
				code = rs.getString(2);
				rs.close();
				if (code.equalsIgnoreCase("PRIMARY ACTIVE")) {
					com.ibm.agent.config.Log.info(partitionID, "CET00238I", COMPONENT, "startAsSecondary");
				} else {
					com.ibm.agent.config.Log.info(partitionID, "CET00237I", COMPONENT, "startAsSecondary", code);
					java.lang.Thread.sleep(_PEERREADINESS_INTERVAL);
					continue;
				}
				// The pooled connection to the local server is opened only after the primary is
				// active.
				con = dsPool.getConnection(partitionID, dsName);
				con.setAutoCommit(false);
				stmt = con.createStatement();

				command = "ADMIN COMMAND 'hsb state'";
				while (true) {
					rs = stmt.executeQuery(command);
					con.commit();
					rs.next();
					code = rs.getString(2);
					rs.close();
					if (code.equalsIgnoreCase("SECONDARY ACTIVE")) {

						com.ibm.agent.config.Log.info(partitionID, "CET00240I", COMPONENT, "startAsSecondary");
						return;
					}

					com.ibm.agent.config.Log.info(partitionID, "CET00239I", COMPONENT, "startAsSecondary", code);
					java.lang.Thread.sleep(_PEERREADINESS_INTERVAL);
				}
			}

		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				dsPool.close(con);
			}

			if (peerStmt != null) {
				peerStmt.close();
			}

			if (peerCon != null) {
				peerCon.close();
			}
			RegionManager.getInstance().showRegions();
		}

	}

	/**
	 * Sets this server up as a replica: initialize command, local catalog as non-master, wait for
	 * a connectable primary, registration with the master, subscription and a stored procedure for
	 * each table, then the master is pointed at this replica and each table's rows are copied
	 * over.
	 */
	private void startAsReplica(String status) throws Exception {
		Connection con = null;
		String regionName = resource.getRegionName();

		DataSourcePool dsPool = resource.getDataSourcePool();
		String dsName = resource.getDataSourceName();
		int partitionID = resource.getPartitionID();
		String executeCommand = resource.getInitDBCommand();

		String serverName = RegionManager.getServerName();
		String peerUrl = resource.getPeerUrl();
		String user = resource.getUser();
		String password = resource.getPassword();

		Connection peerCon = null;
		Statement peerStmt = null;
		try {
			con = dsPool.getConnection(partitionID, dsName);
			con.setAutoCommit(false);

			if (executeCommand == null) {
				com.ibm.agent.config.Log.info(partitionID, "CET00228I", COMPONENT, "startAsReplica");
			} else {
				executeInitializeCommand(executeCommand, status);
				com.ibm.agent.config.Log.info(partitionID, "CET00229I", COMPONENT, "startAsReplica", executeCommand);
			}

			SolidDBReplicationUtil repl = new SolidDBReplicationUtil(con);

			// The catalog is set up before the wait, so that work overlaps the primary's startup.
			repl.sync_setup_catalog(serverName, false);

			waitForPrimaryConnectable(regionName);

			String masterName = resource.getMasterName();
			String masterNetworkName = resource.getPeerNetworkName();

			repl.sync_register_replica(serverName, masterName, masterNetworkName, user, password);

			Set<String> tableNames = repl.getTables();
			for (String tableName : tableNames) {
				repl.subscribeTable(tableName, true);
				repl.createStoredProcedure(tableName);
			}
			repl.close();

			// The master connection is opened only after local registration and subscriptions
			// succeed.
			peerCon = DriverManager.getConnection(peerUrl, user, password);
			peerCon.setAutoCommit(false);
			peerStmt = peerCon.createStatement();

			SolidDBReplicationUtil peerRepl = new SolidDBReplicationUtil(peerCon);
			String replicaServerName = serverName;
			String replicaHostName = InetAddress.getLocalHost().getCanonicalHostName();
			int replicaPort = resource.getPort();
			// Gives the master this replica's name, canonical host name and port.
			peerRepl.connectToReplica(replicaServerName, replicaHostName, replicaPort);
			peerRepl.close();

			for (String tableName : tableNames) {
				// Each table is read in full from the master; local inserts and the master read
				// are committed after each table.
				ResultSet rs = peerStmt.executeQuery("SELECT * FROM " + tableName);
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				if (columnCount > 0) {
					StringBuffer sb = new StringBuffer();
					sb.append("INSERT INTO " + tableName + " VALUES (");
					// Builds one placeholder per column; for 3 columns the text is "INSERT INTO T
					// VALUES (?,?,?)", and a table with 0 columns gets no insert.
					for (int i = 1; i <= columnCount - 1; i++) {
						sb.append("?,");
					}
					sb.append("?)");
					String insertStmtString = sb.toString();

					PreparedStatement insertStmt = con.prepareStatement(insertStmtString);
					try {

					// Sends a batch every 100 rows and once more after the loop; 250 rows give
					// batches of 100, 100 and 50, and 200 rows end with an empty final batch.
					final int BATCH_SIZE = 100;
					int j = 0;
					while (rs.next()) {
						for (int i = 1; i <= columnCount; i++) {
							insertStmt.setObject(i, rs.getObject(i));
						}
						insertStmt.addBatch();
						j++;
						if (j >= BATCH_SIZE) {
							insertStmt.executeBatch();
							j = 0;
						}
					}
					insertStmt.executeBatch();

					} finally {
						insertStmt.close();
					}
				}
				rs.close();

				con.commit();
				peerCon.commit();
			}

			com.ibm.agent.config.Log.info(partitionID, "CET00243I", COMPONENT, "startAsReplica");

		} finally {
			if (con != null) {
				dsPool.close(con);
			}
			if (peerStmt != null) {
				peerStmt.close();
			}
			if (peerCon != null) {
				peerCon.close();
			}
			RegionManager.getInstance().showRegions();
		}
	}

	/**
	 * Turns the packed type and role into a role name and a type name, which is "solidDB", the
	 * configured type name, or "unknown" when no type info exists, and passes them with the
	 * server, region and status to the external command.
	 */
	private void executeInitializeCommand(String command, String status) throws Exception {
		String regionName = resource.getRegionName();
		String serverName = RegionManager.getServerName();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		int serverType = RegionManager.toServerType(serverTypeAndServerRole);

		String roleName = RegionManager.toServerRoleName(serverRole);
		String serverTypeName = "unknown";
		if (serverType == RegionManager.SOLIDDB_SERVERTYPE) {
			serverTypeName = "solidDB";
		} else {
			XMLCETAConfig def = XMLCETAConfig.getInstance();
			ServerTypeInfo tinfo = def.getServerTypeInfo(serverType);
			if (tinfo != null) {
				serverTypeName = tinfo.getServerTypeName();
			}
		}

		executeExternalCommand(command, serverName, serverTypeName, regionName, roleName, status);
	}

	/**
	 * Always true for this class.
	 */
	protected boolean isSolid() {
		return true;
	}

}
