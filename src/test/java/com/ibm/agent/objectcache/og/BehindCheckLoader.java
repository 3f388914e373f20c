package com.ibm.agent.objectcache.og;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.plugins.LoaderException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Test plug-in that takes BootLoader's place on map "agentserver" in a test grid descriptor. It
 * begins the partition's boot behind the licence check: it makes and registers the boot object as
 * AgentServerBoot.getAgentServerBoot does, less the licence constructor, and then hands on to
 * BootLoader.preloadMap, which boots the partition (initialize, startServices, its ServiceStarter
 * and openServices) as on a licensed server.
 */
public class BehindCheckLoader extends BootLoader {
	/** a failed boot: preloadMap, initialize, a service, the grid's wait, the solidDB start, or no partition started */
	private static final Pattern BOOT_FAILED = Pattern.compile("CET000(05|16|19|49|48|11)E");

	/**
	 * Waits (two minutes at most) until the server whose output is in the file has opened the
	 * services of its partitions: the ServiceStarter logs CET00067I when the last of them ends.
	 * Fails when a boot step logs its error.
	 */
	public static void awaitOpen(File out) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		String log = "";
		while (!log.contains("CET00067I") && !BOOT_FAILED.matcher(log).find() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		}
		if (!log.contains("CET00067I") || BOOT_FAILED.matcher(log).find()) {
			throw new AssertionError("the partitions' services were not opened in " + out + ":\n" + log);
		}
	}

	@Override
	public void preloadMap(Session session, BackingMap backingMap) throws LoaderException {
		ObjectGrid og = session.getObjectGrid();
		synchronized (AgentServerBoot.boot) {
			IonianServerTransactionCallback callback = (IonianServerTransactionCallback) og.getTransactionCallback();
			if (AgentServerBoot.boot.get(callback) == null) {
				AgentServerBoot b = new AgentServerBoot();
				b.objectGrid = og;
				b.callback = callback;
				callback.setAgentServerBoot(b);
				AgentServerBoot.boot.put(callback, b);
			}
		}
		super.preloadMap(session, backingMap);
	}
}
