// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;
import com.ibm.websphere.objectgrid.datagrid.EntryErrorValue;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

/** Runs agents on one partition, each call in a transaction of a new session. */
public class LocalAgentManager implements AgentManager {

	private final Shard shard;
	private final String mapName;

	LocalAgentManager(Shard shard, String mapName) {
		this.shard = shard;
		this.mapName = mapName;
	}

	public Map callMapAgent(MapGridAgent agent, Collection keys) {
		Map<Object, Object> results = new HashMap<Object, Object>();
		for (Object key : keys) {
			Session session = shard.getSession();
			try {
				session.begin();
				results.put(key, agent.process(session, session.getMap(mapName), key));
				session.commit();
			} catch (Throwable e) {
				rollback(session);
				results.put(key, new EntryErrorValue(e));
			}
		}
		return results;
	}

	/**
	 * Runs processAllEntries on this one shard's map only, whereas the data grid's AgentManager
	 * runs it on every partition and merges the results.
	 */
	public Map callMapAgent(MapGridAgent agent) {
		Session session = shard.getSession();
		try {
			session.begin();
			Map result = agent.processAllEntries(session, session.getMap(mapName));
			session.commit();
			return result == null ? new HashMap<Object, Object>() : result;
		} catch (RuntimeException e) {
			rollback(session);
			throw e;
		} catch (Exception e) {
			rollback(session);
			throw new IllegalStateException(e);
		}
	}

	private static void rollback(Session session) {
		try {
			if (((ShardSession) session).isTransactionActive()) session.rollback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
