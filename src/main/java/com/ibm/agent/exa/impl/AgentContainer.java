package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.AgentMetaData;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.replicate.Accelerator;
import com.ibm.agent.exa.replicate.DBReplicator;
import com.ibm.agent.exa.replicate.Loader;
import com.ibm.agent.exa.spi.Reply;
import com.ibm.agent.exa.spi.Replicator;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

/**
 * The agent container of a server: the agents of the agent types of agentdef.xml, loaded from
 * the database, in partitions that each handle their messages on their own thread, and the
 * replicator that writes each transaction to the database (by default the region's solidDB primary). It is an Extension of the cluster
 * config (params agentdef, default agentdef.xml, and partitions, default 1) and starts on the
 * region's primary.
 */
public class AgentContainer extends AgentManager implements Extension {
	static final Message STOP = new Message("$STOP$");

	Properties params;
	String regionName;
	Partition[] partitions = null;
	Replicator replicator = null;
	boolean standaloneMode = false;
	boolean exaMon = false;
	final HashMap<String, Integer> totalCreated = new HashMap<String, Integer>();

	public AgentContainer() {
	}

	public void initialize(String serverTypeName, Properties params) throws Exception {
		this.params = params;
	}

	public synchronized void start(int serverRole, String regionName) throws Exception {
		if (serverRole != ROLE_PRIMARY || partitions != null) {
			return;
		}
		this.regionName = regionName;
		XMLAgentConfig config = XMLAgentConfig.getInstance(params.getProperty("agentdef", "agentdef.xml"));
		config.defineEntityOnly();
		config.defineMetaData();
		config.defineAgents();
		partitions = new Partition[Integer.parseInt(params.getProperty("partitions", "1"))];
		for (int i = 0; i < partitions.length; i++) {
			partitions[i] = new Partition(i, this);
		}
		setAgentManager(this);
		Properties rp = config.getReplicator();
		if (rp != null) {
			String url = rp.getProperty("url");
			String user = rp.getProperty("user");
			String password = rp.getProperty("password");
			if (url.length() == 0) {
				// the solidDB primary of the region, as the accelerators reach it
				RegionCatalog catalog = RegionCatalog.getInstance();
				ServerInfo si = catalog.getRegion(regionName).getPrimaryServerInfo();
				user = catalog.getSolidDBUser();
				password = catalog.getSolidDBPassword();
				url = "jdbc:solid://" + si.getHostName() + ":" + si.getPort() + "/" + user + "/" + password;
				Class.forName("solid.jdbc.SolidDriver");
			} else if (rp.getProperty("driver").length() > 0) {
				Class.forName(rp.getProperty("driver"));
			}
			DBReplicator r = new DBReplicator(regionName, url, user, password);
			standaloneMode = Boolean.parseBoolean(rp.getProperty("standalone"));
			if (standaloneMode) {
				r.standaloneMode();
			}
			Accelerator ac = config.createAccelerator();
			if (ac != null) {
				ac.setRegionName(regionName);
				r.setAccelerator(ac);
			}
			replicator = r;
			Loader loader = new Loader(url, user, password);
			try {
				for (AgentMetaData am : EntityMetaDataCatalog.getInstance().getAllAgentMetaData()) {
					loader.load(this, am);
				}
			} finally {
				loader.close();
			}
		}
		for (Partition p : partitions) {
			p.setDaemon(true);
			p.start();
		}
	}

	public void regionChanged(int serverRole, String regionName) throws Exception {
		start(serverRole, regionName);
	}

	public void roleChanged(int serverRole) throws Exception {
	}

	public void primaryChanged() throws Exception {
	}

	public synchronized void shutdown() {
		if (partitions == null) {
			return;
		}
		for (Partition p : partitions) {
			QueueEntry e = new QueueEntry();
			e.message = STOP;
			p.put(e);
		}
		if (getAgentManager() == this) {
			setAgentManager(null);
		}
	}

	public HashMap<AgentKey, Object> sendMessage(Message msg) throws AgentException {
		Replies replies = new Replies();
		int n = 0;
		for (Partition p : partitions) {
			for (AgentKey ak : p.agents.keySet()) {
				post(ak, msg, replies);
				n++;
			}
		}
		return replies.await(n);
	}

	void post(AgentKey ak, Message msg, Reply reply) {
		QueueEntry e = new QueueEntry();
		e.agentKey = ak;
		e.message = msg;
		e.reply = reply;
		getPartition(ak).put(e);
	}

	/**
	 * Collects the replies of the agents a message was sent to.
	 */
	static class Replies implements Reply {
		HashMap<AgentKey, Object> results = new HashMap<AgentKey, Object>();
		int replied = 0;

		public synchronized void replied(int n, HashMap<AgentKey, Object> r) {
			replied++;
			if (r != null) {
				results.putAll(r);
			}
			notifyAll();
		}

		synchronized HashMap<AgentKey, Object> await(int n) throws AgentException {
			try {
				while (replied < n) {
					wait();
				}
			} catch (InterruptedException e) {
				throw new AgentException(e);
			}
			return results;
		}
	}

	public Partition getPartition(AgentKey ak) {
		return partitions[(ak.hashCode() & 0x7fffffff) % partitions.length];
	}

	public Collection<Partition> getAllPartition() {
		return Arrays.asList(partitions);
	}

	public void loadAgent(AgentKey ak, HPAEntity entity) throws Exception {
		getPartition(ak).addAgent(new Agent(ak, entity));
	}

	public AgentKey getKeyOfAgent(Agent agent) {
		return agent.getAgentKey();
	}

	public int getNumberOfAgents() {
		int n = 0;
		for (Partition p : partitions) {
			n += p.agents.size();
		}
		return n;
	}

	public String getRegionName() {
		return regionName;
	}

	public boolean isStandaloneMode() {
		return standaloneMode;
	}

	public void setExaMonStatus(boolean exaMon) {
		this.exaMon = exaMon;
	}

	public synchronized boolean checkTotalCreatedCount(EntityMetaData md) {
		Integer n = totalCreated.get(md.getType());
		return md.getTotalMaxCount() <= 0 || n == null || n < md.getTotalMaxCount();
	}

	public synchronized void incrementTotalCreatedCount(EntityMetaData md) {
		Integer n = totalCreated.get(md.getType());
		totalCreated.put(md.getType(), (n == null) ? 1 : n + 1);
	}

	public static void setPostMessagesToMessageHandler(MessageHandler handler, ArrayList<String> postMessageNames) {
		handler.setPostMessages(postMessageNames);
	}
}
