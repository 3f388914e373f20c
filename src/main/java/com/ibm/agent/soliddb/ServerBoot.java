/*
 * Runs a server's startup and change handling: one instance is kept in a static field so the
 * static helpers can reach it, and a subclass supplies the role-specific hooks. A region manager
 * update goes through updatedRegionManager0, which asks getChangeStatus to compare the resource's
 * recorded region, type and role, and peer with the region manager's current view. It then updates
 * the resource and calls the matching abstract hook. Extensions configured for the server type are
 * created by reflection, kept by name in start order, and notified under that map's lock. The
 * init-server command runs at most once per instance, with context arguments appended, and is
 * dispatched by its first token.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerTypeInfo;
import com.ibm.agent.soliddb.extension.Extension;
import com.ibm.agent.soliddb.spi.ServerBootHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Subclasses implement isSolid and the three change hooks, and call the protected helpers to drive
 * extensions and external commands.
 */
public abstract class ServerBoot {
	private static final String COMPONENT = ServerBoot.class.getName();

	/**
	 * Codes returned by getChangeStatus and dispatched by updatedRegionManager0;
	 * toChangeStatusName turns them into log names.
	 */
	protected static final int NOTCHANGED = 0;
	protected static final int SPARE = 1;
	protected static final int PRIMARYCHANGED = 2;
	protected static final int REGIONCHANGED = 3;
	protected static final int ROLECHANGED = 4;

	/**
	 * Appended as the last argument of the init command: "started" from startService, "changed"
	 * after a region change.
	 */
	protected static final String INITSERVER_STARTED = "started";
	protected static final String INITSERVER_CHANGED = "changed";

	/**
	 * Prefixes on the first token of a command line. "%" runs the command and waits, "$" starts it
	 * and reads its output on a thread, "@" both starts and reads on a thread, and "#" skips the
	 * line. executeExternalCommand0 compares against these constants.
	 */
	protected static final String EXECUTE_SYNC = "%";
	protected static final String EXECUTE_READ_ASYNC = "$";
	protected static final String EXECUTE_ASYNC = "@";
	protected static final String EXECUTE_COMMENT = "#";
	/**
	 * A command whose first word equals this, ignoring case, names a file whose lines are each run
	 * as a command.
	 */
	protected static final String EXECFILE = "execfile";
	/**
	 * A first token equal to this, ignoring case, loads the ServerBootHelper class named by the
	 * second token instead of starting a process.
	 */
	protected static final String EXECUTE_JCALL = "jcall";

	protected static final Object lock = new Object();
	/**
	 * Set by every constructor, so it refers to the most recently built instance and stays null
	 * until one exists.
	 */
	protected static ServerBoot boot;
	/**
	 * Keyed by extension name; insertion order makes the notification and shutdown loops follow
	 * start order.
	 */
	protected final LinkedHashMap<String, Extension> startedExtensions = new LinkedHashMap<String, Extension>();
	/**
	 * Holds the configured parameters per extension name, without the "catalog" entry added at
	 * start.
	 */
	protected final HashMap<String, Properties> extensionParams = new HashMap<String, Properties>();

	protected SolidDBResource resource;

	/**
	 * Set only after the spare check, so a spare that later gains a role can still run the command
	 * once.
	 */
	private boolean initServerCommandExecuted = false;

	public ServerBoot(SolidDBResource resource) {
		this.resource = resource;
		boot = this;
	}

	/**
	 * Synchronized so two concurrent callers cannot both pass the flag check. Example: on a spare
	 * the call returns before the flag is set, and a later region change calls this with
	 * "changed", which then runs the command.
	 */
	synchronized void initServer(String changeStatus) {
		String initServerCommand = resource.getInitServerCommand();

		if (initServerCommand == null || initServerCommandExecuted) {
			return;
		}

		String regionName = resource.getRegionName();
		int serverTypeAndServerRole = resource.getServerTypeAndServerRole();
		int role = RegionManager.toServerRole(serverTypeAndServerRole);

		// spare servers do not run the init command
		if (role == RegionManager.ROLE_SPARE) {
			return;
		}

		initServerCommandExecuted = true;

		int serverType = RegionManager.toServerType(serverTypeAndServerRole);
		String roleName = RegionManager.toServerRoleName(role);

		String serverName = RegionManager.getServerName();

		// Stays "unknown" when the type is not solidDB and the configuration has no entry for it.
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

		// Failures are logged and swallowed so startup or the region change continues; the flag is
		// already set, so the command is not retried.
		try {
			executeExternalCommand(initServerCommand, serverName, serverTypeName, regionName, roleName, changeStatus);
		} catch (Exception e) {
			Log.error("CET00098E", COMPONENT, "init", new Object[] { initServerCommand });
			e.printStackTrace();
		}
	}

	public static SolidDBResource getSolidDBResource() {
		return boot.resource;
	}

	/**
	 * True once any instance has been constructed.
	 */
	public static boolean isSolidDBCluster() {
		return boot != null ? true : false;
	}

	public static boolean isSolidDBServer() {
		return boot.isSolid();
	}

	public static boolean isPlainServer() {
		return boot.isSolid() ? false : true;
	}

	/**
	 * With no instance, returns a fixed message without touching the region manager.
	 */
	public static String shutdown(boolean force) throws Exception {
		if (boot != null) {
			return boot.shutdown0(force);
		} else {
			return "server was stopped successfully. going to shutdown...";
		}
	}

	/**
	 * halt skips shutdown hooks, so console and log output are flushed first.
	 */
	public static void kill() {
		System.out.println("Stopping ObjectGrid Server " + RegionManager.getServerName() + ".");
		System.out.flush();
		Log.info("CET00278I", COMPONENT, "kill");
		Log.flush();
		Runtime.getRuntime().halt(-1);
	}

	/**
	 * Statuses are compared numerically. With orLater, any status at or above the target passes;
	 * otherwise only an exact match does.
	 */
	private static boolean testServerStatus(String serverName, int targetStatus, boolean orLater) throws Exception {
		int currentStatus = RegionManager.getInstance().getStatus(serverName);

		if (orLater) {
			return (currentStatus >= targetStatus) ? true : false;
		}

		return (currentStatus == targetStatus) ? true : false;
	}

	/**
	 * Marks the region manager as shutting down, then logs and returns the message; subclasses may
	 * extend this.
	 */
	protected String shutdown0(boolean force) throws Exception {
		RegionManager.getInstance().shuttingdown();

		String serverName = RegionManager.getServerName();

		Log.info("CET00180I", COMPONENT, "shutdown0");
		Log.flush();
		return "Server [" + serverName + "] was stopped successfully. Going to shutdown...";
	}

	protected void setSolidDBResource(SolidDBResource resource) {
		this.resource = resource;
	}

	/**
	 * Any code outside the five constants yields "<should_not_be_seen>".
	 */
	protected String toChangeStatusName(int changeStatus) {
		String changeStatusName = null;

		switch (changeStatus) {
		case NOTCHANGED:
			changeStatusName = "NOTCHANGED";
			break;
		case SPARE:
			changeStatusName = "SPARE";
			break;
		case PRIMARYCHANGED:
			changeStatusName = "PRIMARYCHANGED";
			break;
		case REGIONCHANGED:
			changeStatusName = "REGIONCHANGED";
			break;
		case ROLECHANGED:
			changeStatusName = "ROLECHANGED";
			break;
		default:
			changeStatusName = "<should_not_be_seen>";
			break;
		}

		return changeStatusName;
	}

	/**
	 * A null region info means the server has no region, and SPARE is returned without touching
	 * the resource. If the region name matches (ignoring case) and the type and role value is
	 * unchanged, only a solidDB replica looks for a moved primary. Otherwise the resource gets the
	 * new region, type and role, peer, and solidDB directory before returning, so the subclass
	 * hook reads the new values.
	 */
	protected int getChangeStatus() throws Exception {
		String serverName = RegionManager.getServerName();

		RegionInfo new_cinfo = RegionManager.getInstance().getOGServerInfo(serverName).getRegionInfo();

		if (new_cinfo == null) {
			return SPARE;
		}

		String prev_regionName = this.resource.getRegionName();
		int prev_serverTypeAndServerRole = this.resource.getServerTypeAndServerRole();

		String new_regionName = new_cinfo.getRegionName();
		// The region's contains result is taken as this server's combined type and role value.
		int new_serverTypeAndServerRole = new_cinfo.contains(serverName);

		String prev_peerServerName = this.resource.getPeerServerName();

		// same region , same role for server

		if (new_regionName.equalsIgnoreCase(prev_regionName)
				&& (new_serverTypeAndServerRole == prev_serverTypeAndServerRole)) {

			if ((RegionManager.toServerType(new_serverTypeAndServerRole) == RegionManager.SOLIDDB_SERVERTYPE)
					&& (RegionManager.toServerRole(new_serverTypeAndServerRole) == RegionManager.ROLE_REPLICA)) {
				String new_peerServerName = RegionManager.getInstance().getPrimaryServerName(new_regionName);

				// A new primary that is not yet connectable is ignored and the peer is left
				// unchanged. A later update that finds it connectable then still sees a different
				// name and reports PRIMARYCHANGED.
				if (!prev_peerServerName.equalsIgnoreCase(new_peerServerName)
						&& testServerStatus(new_peerServerName, RegionManager.STATUS_CONNECTABLE, true)) {
					Log.info("CET00190I", COMPONENT, "getChangeStatus");

					resource.setPeerInformation(new_regionName, new_serverTypeAndServerRole);
					return PRIMARYCHANGED;
				}
			}

			return NOTCHANGED;
		}

		Log.info("CET00191I", COMPONENT, "getChangeStatus", new_serverTypeAndServerRole, prev_regionName,
				RegionManager.toServerRoleNameFromTypeAndRole(prev_serverTypeAndServerRole), new_regionName,
				RegionManager.toServerRoleNameFromTypeAndRole(new_serverTypeAndServerRole));

		resource.setRegionName(new_regionName);
		resource.setServerTypeAndServerRole(new_serverTypeAndServerRole);
		resource.setPeerInformation(new_regionName, new_serverTypeAndServerRole);

		XMLCETAConfig config = XMLCETAConfig.getInstance();
		this.resource.setSolidDBDir(config.getSolidDBDir(new_regionName));

		if (!prev_regionName.equalsIgnoreCase(new_regionName)) {
			// The assertions are checked only when assertions are enabled; otherwise the code is
			// returned regardless of the previous role.
			assert (RegionManager.toServerRole(prev_serverTypeAndServerRole) == RegionManager.ROLE_SPARE) : "Region change of non-SPARE server is not supported";

			return REGIONCHANGED;
		}

		if (prev_serverTypeAndServerRole != new_serverTypeAndServerRole) {
			assert ((RegionManager.toServerRole(prev_serverTypeAndServerRole) == RegionManager.ROLE_SECONDARY) && (RegionManager
					.toServerRole(new_serverTypeAndServerRole) == RegionManager.ROLE_PRIMARY)) : "Supported role change is SECONDARY to PRIMARY only";

			return ROLECHANGED;
		}

		return -1;
	}

	protected abstract void primaryChanged() throws Exception;

	protected abstract void regionChanged() throws Exception;

	protected abstract void roleChanged() throws Exception;

	/**
	 * NOTCHANGED and SPARE fall to the default branch and trigger no hook.
	 */
	protected void updatedRegionManager0() throws Exception {
		int partitionID = this.resource.getPartitionID();

		Log.info(partitionID, "CET00184I", COMPONENT, "updatedRegionManager0", new Object[0]);

		int changeStatus = getChangeStatus();

		Log.info(partitionID, "CET00185I", COMPONENT, "updatedRegionManager0", new Object[] { toChangeStatusName(changeStatus) });

		switch (changeStatus) {
		case PRIMARYCHANGED:
			primaryChanged();
			break;
		case REGIONCHANGED:

			// Runs the init command before the subclass hook; it does nothing if the command
			// already ran on this instance.
			initServer(ServerBoot.INITSERVER_CHANGED);
			regionChanged();
			break;
		case ROLECHANGED:
			roleChanged();
			break;
		default:

			break;
		}
	}

	protected abstract boolean isSolid();

	/**
	 * The base version only runs the init command with status "started".
	 */
	protected void startService(SolidDBResource resource) throws Exception {
		initServer(INITSERVER_STARTED);
	}

	/**
	 * For each extension reference of the server type, a name already started is skipped. The
	 * class is loaded by reflection and initialized, then started unless the server is spare, and
	 * recorded. A failing extension is logged and not recorded, so the loop continues and a later
	 * call retries it.
	 */
	protected final void startExtension0(ServerTypeInfo tinfo) throws Exception {
		int partitionID = this.resource.getPartitionID();

		XMLCETAConfig def = XMLCETAConfig.getInstance();

		String serverTypeName = tinfo.getServerTypeName();
		int serverTypeAndServerRole = this.resource.getServerTypeAndServerRole();

		int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		String regionName = this.resource.getRegionName();

		this.resource.getPort();

		synchronized (this.startedExtensions) {
			ArrayList<String> extensionRefs = tinfo.getExtensionRefs();

			for (String extensionRef : extensionRefs) {
				ExtensionInfo extensionInfo = def.getExtensionInfo(extensionRef);

				String name = extensionInfo.getName();

				if (this.startedExtensions.containsKey(name)) {
					continue;
				}

				try {
					String className = extensionInfo.getClassName();
					Class<? extends Extension> clazz = Class.forName(className).asSubclass(Extension.class);

					Extension ext = clazz.newInstance();

					Properties params = extensionInfo.getParams();

					Log.info(partitionID, "CET00182I", COMPONENT, "startExtension0", new Object[] { name, className,
							regionName, RegionManager.toServerRoleNameFromTypeAndRole(serverRole) });

					// Cloned so adding the catalog server does not alter the configured
					// Properties, which are stored unchanged below.
					Properties newParams = (Properties) params.clone();
					newParams.setProperty("catalog", RegionManager.getInstance().getCatalogServer());

					ext.initialize(serverTypeName, newParams);

					// A spare is initialized but not started; regionChangedExtension later passes
					// it a role and region.
					if (serverRole != RegionManager.ROLE_SPARE) {
						ext.start(serverRole, regionName);
					}

					this.startedExtensions.put(name, ext);
					this.extensionParams.put(name, params);
				} catch (Throwable e) {
					Log.error(partitionID, "CET00072E", COMPONENT, "startExtension0", new Object[] { name });
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Catches Exception per extension, so one failure is logged and the others are still notified
	 * in start order.
	 */
	protected final void primaryChangedExtension() {
		synchronized (this.startedExtensions) {
			Set<String> keys = this.startedExtensions.keySet();

			for (String key : keys) {
				Extension ext = this.startedExtensions.get(key);

				try {
					ext.primaryChanged();
				} catch (Exception e) {
					Log.error("CET00073E", COMPONENT, "primaryChangedExtension", new Object[] { key });
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Catches Throwable, so even an Error from one extension is logged and the loop goes on.
	 */
	protected final void regionChangedExtension(int serverRole, String regionName) {
		synchronized (this.startedExtensions) {
			Set<String> keys = this.startedExtensions.keySet();

			for (String key : keys) {
				Extension ext = this.startedExtensions.get(key);
				try {
					ext.regionChanged(serverRole, regionName);
				} catch (Throwable e) {
					Log.error("CET00073E", COMPONENT, "regionChangedExtension", new Object[] { key });
					e.printStackTrace();
				}
			}
		}
	}

	protected final void roleChangedExtension(int serverRole) {
		synchronized (this.startedExtensions) {
			Set<String> keys = this.startedExtensions.keySet();

			for (String key : keys) {
				Extension ext = this.startedExtensions.get(key);

				try {
					ext.roleChanged(serverRole);
				} catch (Exception e) {
					Log.error("CET00073E", COMPONENT, "roleChangedExtension", new Object[] { key });
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Nothing is caught here: the first failing shutdown propagates to the caller and later
	 * extensions in start order are not reached.
	 */
	protected final void shutdownExtension() throws Exception {
		synchronized (this.startedExtensions) {
			Collection<Extension> list = this.startedExtensions.values();

			for (Extension ext : list) {
				ext.shutdown();
			}
		}
	}

	/**
	 * Server name, type, region, role name and status are appended to each command. Example: a
	 * line "%notify.sh" in the file becomes "%notify.sh s1 solidDB r1 <role> started" for server
	 * s1 in region r1.
	 */
	protected void executeExternalCommand(String command, String serverName, String serverType, String regionName,
			String roleName, String status) throws Exception {
		command = command.trim();

		int index = command.indexOf(" ");
		String fileName = null;

		// Requires a space after the first word, so a bare "execfile" is run as an ordinary
		// command.
		if (index > 0) {
			String s = command.substring(0, index);

			if (s.equalsIgnoreCase(EXECFILE)) {
				fileName = command.substring(index + 1).trim();
			}
		}

		if (fileName != null) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				File file = new File(fileName);
				fr = new FileReader(file);
				br = new BufferedReader(fr);

				String c = null;

				// Blank and "#" lines are skipped; an exception from one command ends the loop and
				// leaves the rest of the file unread.
				while ((c = br.readLine()) != null) {
					c = c.trim();
					if ((c.length() == 0) || (c.startsWith(EXECUTE_COMMENT))) {
						continue;
					}

					c += " " + serverName;
					c += " " + serverType;
					c += " " + regionName;
					c += " " + roleName;
					c += " " + status;

					executeExternalCommand0(c);
				}
			} finally {
				// Close errors are ignored so they cannot hide an exception thrown from the loop.
				try {
					if (br != null) {
						br.close();
					}
				} catch (Exception e) {
				}
				try {
					if (fr != null)
						fr.close();
				} catch (Exception e) {
				}
			}
		} else {
			command = command + " " + serverName;
			command = command + " " + serverType;
			command = command + " " + regionName;
			command = command + " " + roleName;
			command = command + " " + status;

			executeExternalCommand0(command);
		}
	}

	/**
	 * Splits on whitespace with no quoting, so an argument containing spaces becomes several
	 * tokens. Any exception, including one from a helper class, is logged and rethrown as
	 * SolidDBException.
	 */
	private void executeExternalCommand0(String command) throws Exception {
		try {
			if (command.length() == 0) {
				throw new IllegalArgumentException("Empty command");
			}

			StringTokenizer st = new StringTokenizer(command);

			String[] cmdarray = new String[st.countTokens()];

			for (int i = 0; st.hasMoreTokens(); i++) {
				cmdarray[i] = st.nextToken();
			}

			// Checked before the prefixes, so "jcall" is never run as a process.
			if (cmdarray[0].equalsIgnoreCase(EXECUTE_JCALL)) {
				executeJCall(cmdarray);
				return;
			}

			// Covers the single-command form; lines read from a file are already filtered.
			if (cmdarray[0].startsWith(EXECUTE_COMMENT)) {
				return;
			}

			// Both launching and reading happen on the new thread, so a launch failure is only
			// logged there and the caller returns normally.
			if (cmdarray[0].startsWith(EXECUTE_ASYNC)) {
				cmdarray[0] = cmdarray[0].substring(1);
				AsyncExecutor executor = new AsyncExecutor(command, cmdarray);
				executor.start();

				return;
			}

			// The process starts here, so a launch failure reaches the caller; only draining its
			// output runs on the thread.
			if (cmdarray[0].startsWith(EXECUTE_READ_ASYNC)) {
				cmdarray[0] = cmdarray[0].substring(1);
				ProcessBuilder builder = new ProcessBuilder(cmdarray);
				builder.redirectErrorStream(true);
				Process process = builder.start();

				AsyncExecutor executor = new AsyncExecutor(command, process.getInputStream());
				executor.start();

				return;
			}

			// The "%" prefix is optional; a token without a prefix also runs synchronously.
			if (cmdarray[0].startsWith(EXECUTE_SYNC)) {
				cmdarray[0] = cmdarray[0].substring(1);
			}

			// stderr is merged into stdout so one reader drains both. The caller blocks until the
			// output stream ends, and the exit status is not read.
			ProcessBuilder builder = new ProcessBuilder(cmdarray);
			builder.redirectErrorStream(true);
			Process process = builder.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String s;
				while ((s = in.readLine()) != null) {
					Log.info("CET00245I", COMPONENT, "executeExternalCommand", new Object[] { command, s });
				}
			} finally {
				in.close();
				process.getOutputStream().close();
				process.getErrorStream().close();
			}
		} catch (Exception e) {
			Log.error("CET00083E", COMPONENT, "executeExternalCommand", new Object[] { command });
			e.printStackTrace();

			throw new SolidDBException("failed to execute command:" + command + " " + e.getMessage());
		}
	}

	/**
	 * cmdarray[1] is the class name and the remaining tokens become args. Example: "jcall a.B s1
	 * solidDB r1 <role> started" gives five args. With no further tokens, args is null rather than
	 * an empty array.
	 */
	private void executeJCall(String[] cmdarray) {
		try {
			String className = cmdarray[1];
			Class<? extends ServerBootHelper> clz = Class.forName(className).asSubclass(ServerBootHelper.class);
			ServerBootHelper helper = clz.newInstance();

			ArrayList<String> list = new ArrayList<String>();

			for (int i = 2; i < cmdarray.length; i++) {
				list.add(cmdarray[i]);
			}

			String[] args = null;

			if (list.size() > 0) {
				args = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					args[i] = list.get(i);
				}
			}

			helper.execute(args);
		} catch (Exception e) {
			// Wrapped unchecked so executeExternalCommand0 logs it and rethrows it as
			// SolidDBException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * With cmdarray, starts the process itself; with a stream, only reads it. Each output line is
	 * logged until the stream ends or an exception occurs, and the stream is closed at the end.
	 */
	static class AsyncExecutor extends Thread {
		String command = null;
		String[] cmdarray = null;

		InputStream in = null;

		AsyncExecutor(String command, String[] cmdarray) {
			this.cmdarray = cmdarray;
			this.command = command;
		}

		AsyncExecutor(String command, InputStream in) {
			this.in = in;
			this.command = command;
		}

		@Override
		public void run() {
			try {
				if (this.cmdarray != null) {
					ProcessBuilder builder = new ProcessBuilder(this.cmdarray);
					builder.redirectErrorStream(true);
					Process process = builder.start();

					this.in = process.getInputStream();

					Log.info("CET00245I", ServerBoot.COMPONENT, "executeExternalCommand", new Object[] { this.command,
							"start async command executor" });
				} else {
					Log.info("CET00245I", ServerBoot.COMPONENT, "executeExternalCommand", new Object[] { this.command,
							"start async reader" });
				}

				// Decodes the process output with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(this.in));

				String s;
				while ((s = br.readLine()) != null) {
					Log.info("CET00245I", ServerBoot.COMPONENT, "executeExternalCommand", new Object[] { this.command,
							s });
				}
			} catch (Exception e) {
				Log.info("CET00245I", ServerBoot.COMPONENT, "executeExternalCommand", new Object[] { this.command,
						"stop stdin reader:" + e.getMessage() });
			} finally {
				if (this.in != null) {
					try {
						this.in.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
