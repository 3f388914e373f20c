package com.ibm.agent.exa.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The process-wide catalog of entity definitions, in the order they were defined.
 */
public class EntityMetaDataCatalog {
	static final EntityMetaDataCatalog instance = new EntityMetaDataCatalog();

	final LinkedHashMap<String, EntityMetaData> metadata = new LinkedHashMap<String, EntityMetaData>();
	final LinkedHashMap<String, AgentMetaData> agentMetadata = new LinkedHashMap<String, AgentMetaData>();

	public static EntityMetaDataCatalog getInstance() {
		return instance;
	}

	/**
	 * A new definition of a type replaces the old one.
	 */
	public synchronized void add(EntityMetaData md) {
		metadata.put(md.getType(), md);
	}

	/**
	 * @return the definition of the type, or null if the type is unknown.
	 */
	public synchronized EntityMetaData get(String type) {
		return metadata.get(type);
	}

	public synchronized Collection<EntityMetaData> getAllMetaData() {
		return new ArrayList<EntityMetaData>(metadata.values());
	}

	/**
	 * A new definition of an agent type replaces the old one.
	 */
	public synchronized void addAgentMetaData(AgentMetaData am) {
		agentMetadata.put(am.getType(), am);
	}

	public synchronized Collection<AgentMetaData> getAllAgentMetaData() {
		return new ArrayList<AgentMetaData>(agentMetadata.values());
	}
}
