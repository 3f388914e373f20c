package com.ibm.agent.exa.replicate;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.entity.AgentMetaData;
import com.ibm.agent.exa.entity.EntityKey;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.RelationMetaData;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.impl.HPAEntity;
import com.ibm.agent.exa.impl.HPAEntitySet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 *<p>
 * This class supports a bulk-loader implementation which loads at once a collection of Agents from persistent into grid memory.
 * HenceForth, the Agents represented there are taken its own values from database.
 *</p> 
 *
 *
 */
public class Loader {

	static final String COMPONENT = Loader.class.getName();

	Connection connection;

	/**
	constructor
	@param jdbcURL 
	@param user
	@param password
	*/
	public Loader(String jdbcURL, String user, String password) throws java.sql.SQLException {

		this.connection = DriverManager.getConnection(jdbcURL, user, password);
	}

	/**
	 execute load
	 @param container
	 @param metadata target MetaData
	 @return number of loaded data
	*/
	public int load(AgentContainer container, AgentMetaData metadata) throws Exception {

		EntityMetaData md = metadata.getEntityMetaData();
		HashMap<EntityKey, HPAEntity> loadedEntities = load(md); // load and create an entity map
		connection.commit();
		
		Collection<HPAEntity> col = loadedEntities.values();
		int c = 0;
		// Each entity becomes an agent keyed by the agent type and the entity key values. The
		// first failure stops the loop, agents already loaded stay, and c counts only successes.
		for (HPAEntity entity : col) {
			AgentKey ak = new AgentKey(metadata.getType(), entity.getEntityKey().getValues());
			try {
				container.loadAgent(ak, entity); // create agent
				c ++;
			}catch (Exception e) {
				e.printStackTrace();
				Log.error("EXA00291E", COMPONENT, "load", ak, e.getMessage());
				throw e;
			}
		}
		return c;
	}

	/**
	close connection
	*/
	public void close() {

		try {
			connection.close();
		}catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads all rows of this type, then, for each entity-set column (type 11), loads the child
	 * type recursively and joins its rows to the parents. A nested failure is logged again at
	 * every level it passes through.
	 */
	private HashMap<EntityKey, HPAEntity> load(EntityMetaData metadata) throws Exception {

		SQLHelper h = null;
		try {
			Log.info("EXA00170I", COMPONENT, "load", metadata);
			h = new SQLHelper(metadata, connection);
			HashMap<EntityKey, HPAEntity> map = h.executeLoad(); // load at first
			Log.info("EXA00172I", COMPONENT, "load", new Object[]{metadata.getType(), Integer.valueOf(map.size())});
	
			// scan entityset columns.
			EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
			for (int i = 0; i < metadata.getColumnCount(); i ++) {
		
				if (metadata.getColumnType(i) == 11) {
				
					String entitySetType = metadata.getColumnEntitySetType(i);
					EntityMetaData md = catalog.get(entitySetType);
					HashMap<EntityKey, HPAEntity> res = load(md); // load into map in recursive way
					Log.info("EXA00171I", COMPONENT, "load", new Object[]{metadata.getType(), md.getType(), Integer.valueOf(res.size())});
					join(map, i, entitySetType, res); // join to parent
				}
			}
			return map;

		}catch (Exception e) {
			Log.error("EXA00290E", COMPONENT, "load", new Object[]{metadata.getType(), e.getMessage()});
			// The cause's trace is printed when there is one, since it carries the underlying
			// error.
			Throwable th = e.getCause();
			if (th != null) {
				th.printStackTrace();
			} else {
				e.printStackTrace();
			}
			throw e;
		} finally {
			if (h != null) {
				h.close();
			}
		}
	}
	
	/**
	 * The parent key is built from the child columns listed by the relation; for relation columns
	 * {0, 1} it is the child's values at columns 0 and 1 under the parent type. Children whose
	 * parent is not in parents are dropped.
	 */
	private void join(HashMap<EntityKey, HPAEntity> parents, int index, String childType, HashMap<EntityKey, HPAEntity> children) throws AgentException {

		// set value to parent
		Set<EntityKey> childKeys = children.keySet();
		for (EntityKey k : childKeys) {

			HPAEntity childEntity = children.get(k);
			RelationMetaData rmd = childEntity.getMetaData().getRelationToParent();
			int[] parentFrom = rmd.getRelationFrom();
			
			Object[] o = new Object[parentFrom.length];
			// parent key
			for (int i = 0; i < o.length; i ++) {
				o[i] =  childEntity.internalGet(parentFrom[i]);
			}

			EntityKey parentKey = new EntityKey(rmd.getParentMetaData().getType(), o);
			HPAEntity parentEntity = parents.get(parentKey);

			if (parentEntity != null) { // add to parent entity's entity-set
				HPAEntitySet parentEntitySet = (HPAEntitySet)parentEntity.internalGet(index);
				// The set is created on the first child that joins.
				if (parentEntitySet == null) {
					parentEntitySet = new HPAEntitySet(childType);
					parentEntitySet.setParent(parentEntity);
					parentEntity.internalSet(index, parentEntitySet, 11);
				}
				parentEntitySet.internalAdd(childEntity); // set to parent
				childEntity.internalSetParentEntitySet(parentEntitySet); // set to child
			}
		}

		// set empty entity set if no child was joined
		Collection<HPAEntity> pc = parents.values();
		// Afterwards every parent holds a non-null set at index, empty when no child joined.
		for (HPAEntity parent : pc) {

			HPAEntitySet parentEntitySet = (HPAEntitySet)parent.internalGet(index);
			if (parentEntitySet == null) {
				parentEntitySet = new HPAEntitySet(childType);
				parentEntitySet.setParent(parent);
				parent.internalSet(index, parentEntitySet, 11);
			}
		}
	}
}
