package com.ibm.agent.exa.entity;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.impl.TrxResource;

import java.util.Iterator;

/**
 * The child entities of one entity (a column of type 11).
 */
public interface EntitySet extends TrxResource, Replicable {
	Entity getParent();

	Entity createEntity(TxID tx, Object[] primaryKeys) throws AgentException;

	int size();

	/**
	 * The entity of a single relation, or null.
	 */
	Entity getSingleEntity();

	/**
	 * All entities, or null when the set is empty.
	 */
	Entity[] getAllEntities();

	Entity getEntity(EntityKey key);

	Iterator<Entity> iterator(TxID tx);

	boolean shouldReplicated();
}
