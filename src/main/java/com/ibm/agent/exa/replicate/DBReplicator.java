package com.ibm.agent.exa.replicate;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.Agent;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.impl.HPAEntity;
import com.ibm.agent.exa.impl.HPAEntitySet;
import com.ibm.agent.exa.impl.TrxResource;
import com.ibm.agent.exa.spi.Replicator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 *<p>
 * This class is an implementaion of Replicator interface to act as replicator of data-access agent to update data to database.
 * DBReplicator is also accelerates data operations exchanging grid messages which are received from Accelerator implementation.
 *</p>
 *
 *
 */
public class DBReplicator implements Replicator {

	static final String COMPONENT = DBReplicator.class.getName();

	Connection connection;
	String regionName;
	HashMap<String, SQLHelper> helpers;
	Accelerator accelerator;
	boolean standaloneMode;
	boolean replicaFailed;

	HashSet<Agent> standaloneUpdatedAgents;
	/**
	constructor
	@param regionName region name
	@param jdbcURL JDBC URL
	@param user user name for database
	@param password password for database
	 @exception java.sql.SQLException
	*/
	public DBReplicator(String regionName, String jdbcURL, String user, String password) throws java.sql.SQLException{

		connection = null;
		helpers = new HashMap<String, SQLHelper>();
		accelerator = null;
		standaloneMode = false;
		replicaFailed = false;
		standaloneUpdatedAgents = new HashSet<Agent>();

		this.regionName = regionName;
		this.connection = DriverManager.getConnection(jdbcURL, user, password);
		Log.info("EXA00160I", COMPONENT, "<init>", new Object[]{jdbcURL});
		// Auto-commit is off so SQL from replicate stays pending until commit or abort, and each
		// call ends one database transaction.
		connection.setAutoCommit(false);
		EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
		Collection<EntityMetaData> col = catalog.getAllMetaData();
		// One helper per entity type; replicate silently skips entities whose type has no helper.
		for (EntityMetaData md : col) {
			SQLHelper helper = new SQLHelper(md, connection);
			helpers.put(md.getType(), helper);
		}
	}

	/**
	set Accelerator implementation.
	@param ac Accelerator implementation
	*/
	public void setAccelerator(Accelerator ac) { 
	
		accelerator = ac;
		Log.info("EXA00161I", COMPONENT, "setAccelerator", accelerator.getOperations());

	}

	/**
	set stand-alone mode
	*/
	public void standaloneMode() {

		standaloneMode = true;
	}

	/**
	 replicates data to database with an action using SQL.
	@param msg message received from Client for data-access 
	@param agentKey Agent to be accessed
	@param resources current touched entities. The status of each entity represent an action type.
	@return Exception if failed.
	*/
	public Exception replicate(Message msg, AgentKey agentKey, Set<TrxResource> resources){

		HPAEntity entity=null;
		try {

			// at first , try to replicate data by accelerator. 
			if (accelerator != null) {
				// When the accelerator handles the message, replicaFailed is left as it is.
				boolean handled = accelerator.handle(msg, agentKey, resources);
				if (handled) return null;
			}

			for (TrxResource res : resources) {
				if (res instanceof HPAEntity) {
					entity = (HPAEntity)res;
					SQLHelper h = helpers.get(entity.getMetaData().getType());
					if (h != null) {
						switch (entity.getAccessedType()) {
						case 1: // updated
							h.executeUpdate(entity);
							break;
						case 2: // inserted
							h.executeInsert(entity);
							break;
						case 3: // deleted
							h.executeDelete(entity.getEntityKey());
							break;
						default:
						}
					}
				}
			}
			// The recovery message is logged only after an earlier failure, and the warning only
			// on the first failure, so a run of failures logs one warning and one recovery.
			if (replicaFailed) Log.info("EXA00162I", COMPONENT, "replicate");
			replicaFailed = false;
			return null;

		}catch (Exception e) {

			// In stand-alone mode a failure is swallowed and replication is marked failed, so the
			// grid update goes on without the database.
			if (standaloneMode) { // stand-alone mode 

				if (!replicaFailed) 
					Log.warning("EXA00203W", COMPONENT, "replicate");
				replicaFailed = true;
				return null; // return null
			}

			e.printStackTrace();
			// entity is the last entity touched, or null if the accelerator or something before
			// the first entity failed.
			return new AgentException("failed to replicate:" + e.getMessage() + ":" + entity, e);
		}
	}

	/**
	 copy agent data to database with out an action using SQL. 
	@param msg message received from Client
	@param agent The Agent to be copyied
	@param entity The Entity to be copyied
	@return number of inserted or updated rows
	*/
	public int copy(Message msg, Agent agent, Entity entity) throws Exception {

		try {

			int n = 0;
			HPAEntity he = (HPAEntity)entity;
			EntityMetaData md = entity.getMetaData();

			AgentContainer container = (AgentContainer)AgentManager.getAgentManager();
			// The row itself is written only for non-disk-based types or a stand-alone container;
			// entity-set children are copied in either case.
			if (! XMLAgentConfig.getInstance().isDiskbase(md) || container.isStandaloneMode()) {

				SQLHelper h = helpers.get(md.getType());
				try {
					// Any AgentException from the insert falls back to an update; zero rows from
					// either is an error.
					n = h.executeInsert(he);
				}catch (AgentException ae) {
					n = h.executeUpdate(he);
				}
				if (n == 0) throw new AgentException("failed to insert/update: " + entity);
			}

			int colnum = md.getColumnCount();
			for (int i = 0; i < colnum; i ++) {
				
				// Column type 11 holds a child entity set; children are copied recursively and
				// their row counts added, so one parent row with two child rows gives 3.
				if (md.getColumnType(i) == 11) { // entity-set column
					HPAEntitySet hes = (HPAEntitySet)he.internalGet(i);
					if (hes != null) {
						Entity[] list = hes.getAllEntities();
						if (list != null) {
							for (int j = 0; j < list.length; j ++) {
								n += copy(msg, agent, list[j]);
							}
						}
					}
				}
			}

			// A copied agent no longer counts as a pending stand-alone update.
			if (standaloneUpdatedAgents.size() > 0) standaloneUpdatedAgents.remove(agent);
			return n;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 commits previous existing updates to database.
	@param agentList A list of Agents which has a entity to be committed
	@param msg message
	@return Exception if failed.
	*/
	public Exception commit(Collection<Agent> agentList, Message msg) {
	
		try {

			// When the accelerator commits, the JDBC connection is not committed.
			if (accelerator != null && accelerator.commit()) { // accelerator commit
			
				if (replicaFailed) Log.info("EXA00162I", COMPONENT, "commit");
				replicaFailed = false;

				if (standaloneUpdatedAgents.size() > 0) {
					for (Agent ag : agentList) {
						standaloneUpdatedAgents.remove(ag);
					}
				}

				return null;
			}

			connection.commit();
			if (replicaFailed) Log.info("EXA00162I", COMPONENT, "commit");
			replicaFailed = false;

			if (standaloneUpdatedAgents.size() > 0) {
				for (Agent ag : agentList) {
					standaloneUpdatedAgents.remove(ag);
				}
			}

			return null;
		}catch (SQLException e) {
			if (!standaloneMode) return e;
			if (!replicaFailed) Log.warning("EXA00203W", COMPONENT, "commit");
			replicaFailed = true;
			for (Agent ag : agentList) { standaloneUpdatedAgents.add(ag);}
			return null; // return null
		}catch (Exception e) {

			if (standaloneMode) { // stand-alone mode 

				if (!replicaFailed) Log.warning("EXA00203W", COMPONENT, "commit");
				replicaFailed = true;
				// These agents stay pending until a later successful commit or copy removes them.
				for (Agent ag : agentList) { standaloneUpdatedAgents.add(ag);}
				return null; // return null
			}

			e.printStackTrace();
			Log.warning("EXA00201W", COMPONENT, "commit", new Object[]{msg.getType(), e});
			return e;
		}
	}

	/**
	 aborts previous existing updates to database.
	@param agentList A list of Agents which has a entity updated previous
	@param msg message
	*/
	public void abort(Collection<Agent> agentList, Message msg) {
	
		try {

			// When the accelerator aborts, the connection is not rolled back. abort never throws;
			// outside stand-alone mode failures are only logged.
			if (accelerator != null && accelerator.abort()) { // accelerator abort
				if (replicaFailed) Log.info("EXA00162I", COMPONENT, "abort");
				replicaFailed = false;
				return;
			}

			connection.rollback();
			if (replicaFailed) Log.info("EXA00162I", COMPONENT, "abort");
			replicaFailed = false;
		}catch (Exception e) {

			if (standaloneMode) { // stand-alone mode 

				if (!replicaFailed) Log.warning("EXA00203W", COMPONENT, "abort");
				replicaFailed = true;
				return;
			}

			e.printStackTrace();
			Log.warning("EXA00202W", COMPONENT, "abort", new Object[]{msg.getType(), e});
		}
	}

	/**
	 return a list of stand-alone updates agents which have not been updated database by this replicator. 
	@return A list of stand-alone updates agents
	*/
	public Collection<Agent> getStandaloneUpdatedAgents() {

		// A copy is returned so callers can iterate while this set changes.
		return (Collection<Agent>)standaloneUpdatedAgents.clone();
	}

	/**
	 remove a updates agent from list
	@param ag agent to be removed.
	*/
	public void removeAgentFromStandaloneUpdatedAgents(Agent ag) {

		standaloneUpdatedAgents.remove(ag);
	}

}
