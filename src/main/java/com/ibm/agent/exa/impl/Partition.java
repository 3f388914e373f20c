package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.MessageFactory;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.entity.AgentMetaData;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A share of the container's agents with its own queue, thread and handler instances. The
 * thread handles the queued messages one at a time, each in a transaction of its agent.
 */
public class Partition extends Thread {
	final AgentContainer container;
	final PrioritizedQueue queue = new PrioritizedQueue();
	final ConcurrentHashMap<AgentKey, Agent> agents = new ConcurrentHashMap<AgentKey, Agent>();
	final HashMap<String, MessageHandler[]> handlers = new HashMap<String, MessageHandler[]>();
	final MessageHandler defaultHandler = new DefaultMessageHandler();
	final HashMap<String, Integer> numOfEntity = new HashMap<String, Integer>();
	/**
	 * per handler: the count of wraps since getResetCount, the previous and the peak count
	 */
	final ConcurrentHashMap<MessageHandler, long[]> counts = new ConcurrentHashMap<MessageHandler, long[]>();

	Partition(int id, AgentContainer container) {
		super("exa partition " + id);
		this.container = container;
		for (AgentMetaData am : EntityMetaDataCatalog.getInstance().getAllAgentMetaData()) {
			handlers.put(am.getType(), am.createMessageHandlers());
		}
	}

	public void run() {
		for (;;) {
			QueueEntry e = queue.get();
			if (e.message == AgentContainer.STOP) {
				return;
			}
			Agent agent = agents.get(e.agentKey);
			if (agent == null) {
				if (e.reply != null) {
					e.reply.replied(0, null);
				}
				continue;
			}
			MessageHandler handler = getHandler(e.agentKey.getType(), e.message.getType());
			if (container.exaMon && handler.countCall()) {
				long[] c = count(handler);
				synchronized (c) {
					c[0]++;
				}
			}
			Object result;
			try {
				result = agent.execute(handler, e.message, container.replicator);
				if (handler.getPostMessages() != null) {
					for (String type : handler.getPostMessages()) {
						container.post(e.agentKey, MessageFactory.getFactory().getMessage(type), null);
					}
				}
			} catch (Exception ex) {
				result = ex;
			}
			if (e.reply != null) {
				new ReplyImpl(e.reply, result, 0, agent, container).replied(1);
			}
		}
	}

	MessageHandler getHandler(String agentType, String msgType) {
		MessageHandler[] h = handlers.get(agentType);
		int id = MessageFactory.getTypeID(msgType);
		return (h == null || id >= h.length) ? defaultHandler : h[id];
	}

	void put(QueueEntry e) {
		queue.put(e);
	}

	/**
	 * Adds a loaded agent and counts its entities.
	 */
	void addAgent(Agent agent) {
		agents.put(agent.getAgentKey(), agent);
		countEntities(agent.entity);
	}

	void countEntities(HPAEntity entity) {
		EntityMetaData md = entity.getMetaData();
		incrementNumOfEntity(md);
		for (int i = 0; i < md.getColumnCount(); i++) {
			if (md.getColumnType(i) == 11 && entity.internalGet(i) != null) {
				for (java.util.Iterator<?> it = ((HPAEntitySet) entity.internalGet(i)).map.values().iterator(); it.hasNext();) {
					countEntities((HPAEntity) it.next());
				}
			}
		}
	}

	/**
	 * @return false when the container holds the entity type's total max count already
	 */
	public boolean checkNumOfEntity(EntityMetaData md) {
		int max = md.getTotalMaxCount();
		if (max <= 0) {
			return true;
		}
		int n = 0;
		for (Partition p : container.getAllPartition()) {
			n += p.getMaxCount(md);
		}
		return n < max;
	}

	public synchronized void incrementNumOfEntity(EntityMetaData md) {
		numOfEntity.put(md.getType(), getMaxCount(md) + 1);
	}

	public synchronized void decrementNumOfEntity(EntityMetaData md) {
		numOfEntity.put(md.getType(), getMaxCount(md) - 1);
	}

	/**
	 * @return the number of entities of the type in this partition
	 */
	public synchronized int getMaxCount(EntityMetaData md) {
		Integer n = numOfEntity.get(md.getType());
		return (n == null) ? 0 : n;
	}

	public MessageHandler[] getHandlers(String agentType) {
		return handlers.get(agentType);
	}

	long[] count(MessageHandler mh) {
		long[] c = counts.get(mh);
		if (c == null) {
			c = new long[3];
			long[] prev = counts.putIfAbsent(mh, c);
			if (prev != null) {
				c = prev;
			}
		}
		return c;
	}

	/**
	 * @return how often the handler's call count went back to 0 since the last call
	 */
	public int getResetCount(MessageHandler mh) {
		long[] c = count(mh);
		synchronized (c) {
			int n = (int) c[0];
			c[0] = 0;
			return n;
		}
	}

	public long getPrevCount(MessageHandler mh) {
		return count(mh)[1];
	}

	public void setPrevCount(MessageHandler mh, long n) {
		count(mh)[1] = n;
	}

	public long getPeakCount(MessageHandler mh) {
		return count(mh)[2];
	}

	public void setPeakCount(MessageHandler mh, long n) {
		count(mh)[2] = n;
	}
}
